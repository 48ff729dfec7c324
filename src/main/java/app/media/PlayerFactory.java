package app.media;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Builds SoundPlayers from a stream of sound data. MediaPlayer finds the format from the data
 * itself, so the MIME type is not passed on.
 */
public class PlayerFactory
{
	/**
	 * Null when the stream cannot be read or MediaPlayer does not take the data.
	 */
	public static SoundPlayer createPlayer(InputStream in, String mime)
	{
		MediaPlayer player = new MediaPlayer();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			player.setDataSource(new BytesSource(out.toByteArray()));
			return new SoundPlayer(player);
		}
		catch (Exception e)
		{
			player.release();
			return null;
		}
	}

	private static class BytesSource extends MediaDataSource
	{
		private final byte[] data;

		BytesSource(byte[] data)
		{
			this.data = data;
		}

		@Override
		public int readAt(long position, byte[] buffer, int offset, int size)
		{
			if (position >= data.length)
				return -1;
			int n = (int) Math.min(size, data.length - position);
			System.arraycopy(data, (int) position, buffer, offset, n);
			return n;
		}

		@Override
		public long getSize()
		{
			return data.length;
		}

		@Override
		public void close()
		{
		}
	}
}
