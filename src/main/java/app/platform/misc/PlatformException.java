/*
 * A checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package app.platform.misc;

public class PlatformException extends Exception
{
}
