/*
 * A checked exception that only carries a message; callers must catch or declare it.
 */
package app.platform.core;

public class ResourceException extends Exception
{
	public ResourceException(String message)
	{
		super(message);
	}
}
