/*
 * A member-less interface; each implementer is thereby also a Screen.
 */
package app.lcdui;

public interface CommandListener extends Screen
{
}
