/*
 * Runs one HTTP GET or form POST at a time on a worker thread and leaves the results in public
 * fields for the caller to poll. get and post wait in 50 ms steps while busy, clear old results,
 * store the URL and body, then start a thread that executes run. run sends the request, reads the
 * body in 16-byte chunks and fills responseText, responseBytes, responseCode and failed. Each path
 * through run ends in cancel, which closes the streams and connection and clears busy.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import com.solsatra.android.runtime.AssetStreams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpFetcher implements Runnable
{
	private String url;
	private String postData;
	public String responseText;
	private byte[] responseBytes;
	public int responseCode;
	public String responseMessage;
	public long responseDate;
	private Thread worker = null;
	private HttpURLConnection connection = null;
	private InputStream input = null;
	private OutputStream output = null;
	private boolean postMode = false;
	private boolean busy = false;
	private boolean cancelled = false;
	public Exception error;
	public boolean failed = false;
	private boolean formEncode;
	private static String userAgent = null;

	public HttpFetcher()
	{
		// Defaults to form encoding, so a post body is sent as b= followed by the data.
		this(true);
	}

	public HttpFetcher(boolean formEncode)
	{
		this.formEncode = formEncode;
	}

	public static final InputStream openResource(final Class class1, final String s)
	{
		return AssetStreams.getResourceAsStream(s);
	}

	public final void reset()
	{
		cancel();
		responseText = null;
		responseBytes = null;
	}

	public final void get(String baseUrl, String param)
	{
		this.postMode = false;
		System.gc();
		// Blocks the caller until the earlier request clears busy; an interrupt is stored in error
		// and the wait goes on.
		while (this.busy)
		{
			try
			{
				synchronized (this)
				{
					wait(50L);
				}
				continue;
			}
			catch (Exception e)
			{
				this.error = e;
			}
		}
		reset();
		this.busy = true;
		this.cancelled = false;
		// The URL is the two strings joined with nothing between, e.g. "/q?" and "x=1" give
		// "/q?x=1".
		this.url = new StringBuffer().append(baseUrl).append(param).toString();
		this.failed = false;
		this.worker = new Thread(this);
		this.worker.start();
	}

	/**
	 * Closes input, then disconnects, then closes output, keeping any failure in error. The
	 * cancelled flag makes repeat calls do nothing until get or post clears it, and run checks it
	 * to stop early.
	 */
	public final synchronized void cancel()
	{
		if (this.cancelled == false)
		{
			this.cancelled = true;
			if (this.connection != null)
			{
				if (this.input != null)
				{
					try
					{
						synchronized (this.connection)
						{
							this.input.close();
						}
					}
					catch (Exception e)
					{
						this.error = e;
					}
				}
				if (this.connection != null)
				{
					try
					{
						synchronized (this.connection)
						{
							this.connection.disconnect();
						}
					}
					catch (Exception e)
					{
						this.error = e;
					}
				}
				if (this.output != null)
				{
					try
					{
						synchronized (this.output)
						{
							this.output.close();
						}
					}
					catch (Exception e)
					{
						this.error = e;
					}
				}
				this.output = null;
			}
			this.input = null;
			this.connection = null;
			this.busy = false;
			this.worker = null;
			System.gc();
		}
	}

	public final void post(String postUrl, String data)
	{
		this.postMode = true;
		System.gc();
		while (this.busy)
		{
			try
			{
				synchronized (this)
				{
					wait(50L);
				}
				continue;
			}
			catch (Exception e)
			{
				this.error = e;
			}
		}
		reset();
		this.busy = true;
		this.cancelled = false;
		this.url = postUrl;
		this.postData = data;
		// Waits for the previous worker thread to end before starting a new one.
		if (this.worker != null)
		{
			try
			{
				this.worker.join();
			}
			catch (Exception e)
			{
				this.error = e;
			}
		}
		this.failed = false;
		this.worker = new Thread(this);
		this.worker.start();
	}

	public final void run()
	{
		if (this.url == null)
		{
			cancel();
			this.failed = true;
			this.busy = false;
		}
		else
		{
			// A post with no body fails without opening a connection.
			if ((this.postMode) && (this.postData == null))
			{
				cancel();
				this.failed = true;
				this.busy = false;
			}
			else
			{
				try
				{
					this.failed = false;
					// A cancel made before this point ends the request before any connection
					// opens; busy is cleared here because that cancel already ran and will not run
					// again.
					if (this.cancelled)
					{
						this.busy = false;
						return;
					}
					this.connection = ((HttpURLConnection) new URL(this.url).openConnection());
					this.connection.setDoOutput(false);
					// A post writes its body; a get opens output only on firmware 4 and older.
					if ((this.postMode) || (!BoardScreen.isFirmwareLarger4()))
						this.connection.setDoOutput(true);
					if (this.postMode)
						this.connection.setRequestMethod("POST");
					else
						this.connection.setRequestMethod("GET");
					this.connection.setRequestProperty("Connection", "close");
					if (this.postMode)
					{
						this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						String content = this.postData;
						if (this.formEncode)
							content = new StringBuffer().append("b=").append(content).toString();
						// The length is the byte count of the encoded body.
						byte[] body = content.getBytes();
						this.connection.setRequestProperty("Content-Length", String.valueOf(body.length));
						this.output = this.connection.getOutputStream();
						this.output.write(body, 0, body.length);
						this.output.flush();
					}
					this.responseCode = this.connection.getResponseCode();
					this.responseMessage = this.connection.getResponseMessage();
					this.responseDate = this.connection.getDate();
					// Any status but 200, including other 2xx codes, sets failed and leaves
					// responseText and responseBytes null.
					if (this.responseCode != 200)
					{
						cancel();
						this.failed = true;
						this.busy = false;
						return;
					}
					if (this.cancelled)
					{
						this.busy = false;
						return;
					}
					synchronized (this.connection)
					{
						this.input = this.connection.getInputStream();
					}
					Thread.yield();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					byte[] buffer = new byte[16];
					int i = 0;
					while (i != -1)
					{
						if (this.cancelled)
						{
							this.busy = false;
							return;
						}
						for (int m = 0; m < 16; m++)
							buffer[m] = 0;
						if ((i = this.input.read(buffer, 0, 16)) == -1)
							break;
						// only the bytes read are kept, zero bytes among them included
						stream.write(buffer, 0, i);
					}
					// responseText decodes with the platform default charset, while responseBytes
					// keeps the raw bytes.
					this.responseText = stream.toString();
					this.responseBytes = stream.toByteArray();
				}
				catch (Exception e)
				{
					// Any exception sets failed and is kept in error.
					this.failed = true;
					this.busy = false;
					this.error = e;
				}
				finally
				{
					// Runs on every path, early returns included. On success, cancel has not yet
					// run, so this call clears busy, which callers can poll to see the request
					// end.
					cancel();
				}
			}
		}
	}
}
