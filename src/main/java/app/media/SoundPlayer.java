package app.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MIDP-style player over an Android MediaPlayer. getState() is STARTED while playing and falls
 * back to PREFETCHED when playback ends, so callers can poll for finished sounds.
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener
{
	public static final int CLOSED = 0;
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	private final MediaPlayer player;
	private int state = UNREALIZED;
	// plays left, counting the current one; -1 means forever
	private int loopCount = 1;
	private int playsLeft;

	SoundPlayer(MediaPlayer player)
	{
		this.player = player;
		player.setOnCompletionListener(this);
	}

	public void realize()
	{
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch()
	{
		realize();
		if (state == REALIZED)
		{
			try
			{
				player.prepare();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			state = PREFETCHED;
		}
	}

	public void setLoopCount(int count)
	{
		loopCount = count;
		player.setLooping(count == -1);
	}

	public void start()
	{
		prefetch();
		if (state == PREFETCHED)
		{
			playsLeft = loopCount;
			player.start();
			state = STARTED;
		}
	}

	/**
	 * Pauses where it is; start() goes on from there.
	 */
	public void stop()
	{
		if (state == STARTED)
		{
			player.pause();
			state = PREFETCHED;
		}
	}

	public void deallocate()
	{
		stop();
	}

	public void close()
	{
		player.release();
		state = CLOSED;
	}

	public int getState()
	{
		return state;
	}

	public void onCompletion(MediaPlayer mp)
	{
		if (playsLeft > 1)
		{
			playsLeft--;
			player.seekTo(0);
			player.start();
		}
		else if (state == STARTED)
		{
			state = PREFETCHED;
		}
	}
}
