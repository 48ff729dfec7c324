/*
 * A member-less interface; implementing it requires no methods at all.
 */
package app.lcdui;

public interface ItemCommandListener
{
}
