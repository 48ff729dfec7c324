package app.lcdui;

/**
 * The listener of a Displayable (Displayable.listener).
 */
public interface Screen
{
}
