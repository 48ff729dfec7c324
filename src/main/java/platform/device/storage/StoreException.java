package platform.device.storage;

import app.platform.core.ResourceException;

/**
 * A record store failure. It is a ResourceException, so code that declares ResourceException
 * covers the store calls beneath it.
 */
public class StoreException extends ResourceException
{
	public StoreException(String message)
	{
		super(message);
	}
}
