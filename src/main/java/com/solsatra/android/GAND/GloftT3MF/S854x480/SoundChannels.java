/*
 * The static members drive three sound channels: samples are stored by index, enqueue picks a
 * channel and adds a play command, and processQueue drains each channel's queue, creating,
 * starting, pausing or releasing one SoundPlayer per channel. initChannels allocates every array
 * and sets enabled, which many static calls check first. The instance members step and draw one
 * animation sequence of an owning Sprite: setSequence picks it, advance moves frames by elapsed
 * ticks, and render paints the current frame with optional effects and palette.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.media.PlayerFactory;
import app.media.SoundPlayer;
import com.solsatra.android.runtime.AssetStreams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class SoundChannels implements Runnable
{
	public static final InputStream openResource(final Class class1, final String s)
	{
		return AssetStreams.getResourceAsStream(s);
	}

	/**
	 * Set only by initChannels; while false, stored samples, queued commands and playback queries
	 * are ignored.
	 */
	private static boolean enabled;
	private static int sampleLimit = 0;
	private static int sampleSlots;
	/**
	 * Indexed by sample index; initChannels makes 32 slots, so an index must stay in 0..31.
	 */
	private static byte[][] sampleData;
	private static int[] sampleFormats;
	private static SoundPlayer[] players;
	/**
	 * -1 marks a channel with no sample.
	 */
	private static int[] currentSample;
	private static int[] playingPriority;
	// 0 = no player, 1 = prefetched, 2 = playing, 3 = paused
	private static int[] channelState;
	private static int[] channelVolume;
	private static int[] channelLoops;
	/**
	 * Channel c's slot s starts at c*35 + s*5 and holds the action, then four parameters.
	 */
	private static int[] queueEntries;
	private static int[] queueHead;
	private static int[] queueCount;
	/**
	 * The priority last given to each channel by enqueue, which stealChannel and reuse compare
	 * against.
	 */
	private static byte[] channelKey;
	/**
	 * Entries 0 to 4 receive a dequeued command; entry 5 holds the queue count taken before that
	 * dequeue.
	 */
	private static int[] scratch;
	// ADPCM index and step tables
	private static short[] adpcmIndexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	private static short[] adpcmStepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41,
			45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
			408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272,
			2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
			12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
	private int sequence = SoundChannels.noSequence;
	private int frame = 0;
	Sprite owner = null;
	int posX = 0;
	int posY = 0;
	private int offset = 0;
	/**
	 * Ticks gathered toward the next frame change.
	 */
	private int tickRemainder = 0;
	private int frameDelay;
	private static int defaultDelay = 40;
	/**
	 * Replays left after the current pass; 0 finishes at the sequence end and a negative value
	 * loops forever.
	 */
	private int repeatCount = 1;
	private int altPalette = -1;
	public static int noSequence = -1;
	private boolean finished = true;
	private int extraValue = -1;
	private int extraIndex = -1;
	static final int channelCount = 3;
	private static boolean ready = false;

	/**
	 * The channel is picked in this order: a free channel, then a stolen one, then (only when
	 * reuseSamePriority is set) a channel already holding the same key. If none is found, the request
	 * is dropped.
	 */
	static void enqueue(int sampleIndex, int loops, int volume, int priority, boolean reuseSamePriority)
	{
		// A negative sample index or a zero volume drops the request before any channel is
		// stolen for it.
		if ((sampleIndex < 0) || (volume == 0))
			return;
		int i = findFreeChannel();
		if (i == -1)
		{
			i = stealChannel(priority);
			if (i == -1)
			{
				if (!reuseSamePriority)
					return;
				for (i = 0; i < channelCount; ++i)
					if (channelKey[i] == priority)
						break;
				if (i >= channelCount)
					i = -1;
				if (i == -1)
					return;
			}
		}
		// The parameters go in the order case 3 of processQueue reads them: sample, priority,
		// volume, loops.
		channelKey[i] = ((byte) priority);
		queueCommand(i, 3, sampleIndex, priority, volume, loops);
	}

	/**
	 * Copies the oldest command into command[0..4] and puts the count before removal in
	 * command[5], so callers loop while it is above 0. For example, channel 1 with head 6 reads
	 * from offset 65, and head wraps to 0. On an empty queue, command[5] is 0 and the other
	 * entries keep their old values.
	 */
	private static void dequeue(int channelIndex, int[] command)
	{
		command[5] = queueCount[channelIndex];
		if (queueCount[channelIndex] > 0)
		{
			int i = 5 * queueHead[channelIndex] + channelIndex * (7 * 5);
			System.arraycopy(queueEntries, i, command, 0, 5);
			queueHead[channelIndex] = wrapIndex(queueHead[channelIndex] + 1);
			queueCount[channelIndex] -= 1;
		}
	}

	static void storeSample(byte[] data, int format, int sampleIndex, boolean paramBoolean, int paramInt3)
	{
		// Null or empty data, or a call before initChannels, stores nothing.
		if ((enabled) && (data != null) && (data.length > 0))
		{
			sampleData[sampleIndex] = data;
			sampleFormats[sampleIndex] = format;
		}
	}

	/**
	 * True with no sequence, false while looping forever, otherwise whether the sequence has
	 * finished.
	 */
	final boolean isActive()
	{
		if (this.sequence < 0)
			return true;
		if (this.repeatCount < 0)
			return false;
		return this.finished;
	}

	/**
	 * The owner's frame time times frameDelay, e.g. time 2 with delay 40 gives 80; 0 with no
	 * sequence.
	 */
	private int currentFrameTicks()
	{
		if (this.sequence >= 0)
		{
			return this.owner.getAnimFrameTime(this.sequence, this.frame) * this.frameDelay;
		}

		return 0;
	}

	/**
	 * A channel is free when its queue is empty and its player is not playing; an exception during
	 * the scan returns -1.
	 */
	private static final int findFreeChannel()
	{
		try
		{
			for (int j = 0; j < channelCount; ++j)
			{
				if ((queueCount[j] == 0) && (!isPlaying(j)))
					return j;
			}
		}
		catch (Exception e)
		{
		}
		return -1;
	}

	/**
	 * For each channel with commands, a playing channel whose player has stopped is first set back
	 * to state 1, so startSample no longer guards it. Then the queued commands run in order: 1
	 * prepares a sample, 2 releases, 3 prepares and starts, 4 stops, 5 pauses and 6 resumes. A
	 * command zeroed by enqueueCommand falls to default.
	 */
	static void processQueue()
	{
		if (enabled)
		{
			for (int i = 0; i < 3; ++i)
			{
				dequeue(i, scratch);
				if (scratch[5] > 0)
				{
					if (channelState[i] == 2)
					{
						boolean bool = false;
						try
						{
							bool = isPlaying(i);
						}
						catch (Exception e)
						{
						}
						if (!bool)
						{
							channelState[i] = 1;
						}
					}
					// A failing command is dropped so that the rest of the queue still runs.
					while (scratch[5] > 0)
					{
						try
						{
							switch (scratch[0])
							{

								case 1:
									int j = scratch[1];
									int k = scratch[2];
									startSample(i, j, k);
									break;
								case 2:
									releasePlayer(i);
									break;
								case 3:
								{
									int sampleIndex = scratch[1];
									int priority = scratch[2];
									int loops = scratch[4];
									int volume = scratch[3];
									// While sound is suspended, a play command is used up without
									// starting anything.
									if (!GLLib.soundSuspended)
									{
										startSample(i, sampleIndex, priority);
										if ((!GLLib.soundSuspended) && (channelState[i] == 1) && (players[i] != null))
										{
											// loops 0 is passed to the player as -1; other values
											// pass unchanged.
											if (loops == 0)
												players[i].setLoopCount(-1);
											else
												players[i].setLoopCount(loops);
											players[i].start();
											channelState[i] = 2;
											channelVolume[i] = volume;
											channelLoops[i] = loops;
											playingPriority[i] = priority;
											currentSample[i] = sampleIndex;
										}
									}
								}
								break;
								case 4:
									stopPlayer(i);
									break;
								case 5:
									if ((channelState[i] == 2) && (players[i] != null))
									{
										players[i].stop();
										channelState[i] = 3;
									}
									break;
								case 6:
									if ((channelState[i] == 3) && (players[i] != null))
									{
										players[i].start();
										channelState[i] = 2;
									}
									break;
								default:
									break;
							}
						}
						catch (Exception e)
						{
						}
						dequeue(i, scratch);
					}
				}
			}
		}
	}

	/**
	 * Each queued stop also clears any older stop still waiting, and the queues run at once.
	 */
	static void flushQueue()
	{
		for (int i = 0; i < 3; ++i)
		{
			queueAction(i, 4);
		}
		processQueue();
	}

	static void onIdle()
	{
	}

	/**
	 * Folds an index into the 7-slot ring, e.g. 8 gives 1 and -1 gives 6.
	 */
	private static final int wrapIndex(int index)
	{
		while (index >= 7)
			index -= 7;
		while (index < 0)
			index += 7;
		return index;
	}

	/**
	 * Allocates three channels with 7 five-int queue slots each (105 ints), marks every channel
	 * empty with no sample, then sets up 32 sample slots and enabled.
	 */
	static void initChannels(int paramInt)
	{
		int i = 3;
		players = new SoundPlayer[3];
		currentSample = new int[3];
		playingPriority = new int[3];
		channelState = new int[3];
		channelVolume = new int[3];
		channelLoops = new int[3];
		queueEntries = new int[105];
		queueHead = new int[3];
		queueCount = new int[3];
		channelKey = new byte[3];
		scratch = new int[6];
		for (int j = 0; ; j++)
		{
			if (j >= i)
			{
				sampleSlots = 32;
				sampleData = new byte[32][];
				sampleFormats = new int[32];
				sampleLimit = 100;
				enabled = true;
				return;
			}
			currentSample[j] = -1;
			queueHead[j] = 0;
			queueCount[j] = 0;
		}
	}

	/**
	 * Takes the key of the first channel whose key is above 0, or channel 0 with key 0 when there
	 * is none. Only a strictly lower priority takes that channel; its oldest queued command is
	 * removed and its player stopped. For example, keys {0,5,3} with priority 2 give channel 1,
	 * while priority 5 gives -1.
	 */
	private static final int stealChannel(final int priority)
	{
		byte b = 0;
		int i = 0;
		for (i = 0; i < 3; ++i)
		{
			b = channelKey[i];
			if (b > 0)
			{
				break;
			}
		}
		if (i >= 3)
		{
			b = 0;
			i = 0;
		}
		if (priority < b)
		{
			dequeue(i, scratch);
			try
			{
				stopPlayer(i);
			}
			catch (Exception e)
			{
			}
			return i;
		}
		return -1;
	}

	/**
	 * Drops only the stored bytes; the format and any player already built from them stay.
	 */
	static void releaseSample(int sampleIndex)
	{
		if ((enabled) && (sampleIndex >= 0))
		{
			sampleData[sampleIndex] = null;
			System.gc();
		}
	}

	/**
	 * With an owner, the sequence is cleared through setSequence, which, when it acts, also resets
	 * frameDelay and the repeat count; without one, only the field is set.
	 */
	final void setOwner(Sprite sprite)
	{
		this.owner = sprite;
		if (this.owner != null)
		{
			setSequence(noSequence, -1);
			return;
		}
		this.sequence = noSequence;
	}

	/**
	 * Draws only while a sequence runs. An extraValue of -1 or 100 enables effect 12 only when
	 * extraIndex is set; any other value enables effect 13 with that value. The alternate palette
	 * is swapped in for this paint alone.
	 */
	final void render()
	{
		if ((this.sequence >= 0) && (!this.finished))
		{
			if ((this.extraValue == -1) || (this.extraValue == 100)) {
				if (this.extraIndex != -1) {
					GLLib.setEffect(12, false);
					GLLib.effectParams[12][1] = this.extraIndex;
				}
			}
			else
			{
				GLLib.setEffect(13, false);
				GLLib.setEffectValue(this.extraValue);
				if (this.extraIndex != -1)
				{
					GLLib.effectParams[13][2] = this.extraIndex;
				}
			}
			if (this.altPalette != -1)
			{
				int palette = this.owner.getCurrentPalette();
				this.owner.setPalette(this.altPalette);
				this.owner.paintAnimFrame(GLLib.graphics, this.sequence, this.frame, this.posX, this.posY, 0, 0, 0);
				this.owner.setPalette(palette);
				GLLib.effectFlags = (0xFFFC081F & GLLib.effectFlags);
			}
			else
			{
				this.owner.paintAnimFrame(GLLib.graphics, this.sequence, this.frame, this.posX, this.posY, 0, 0, 0);
				GLLib.effectFlags = (0xFFFC081F & GLLib.effectFlags);
			}
		}
	}

	/**
	 * Spends only the ticks stored by earlier calls, because this call's ticks are added after the
	 * loop. With 80 ticks per frame, advance(50) three times stores 50, then 100, then moves one
	 * frame, leaving 20, and adds 50 to make 70.
	 */
	final void advance(int ticks)
	{
		if (this.finished)
			return;
		if (this.sequence < 0)
			return;
		int i = currentFrameTicks();
		if (i == 0)
			return;
		while (this.tickRemainder >= i)
		{
			this.tickRemainder -= i;
			// At the last frame the sequence finishes when repeatCount is 0. Otherwise it wraps to
			// frame 0, counting a positive repeatCount down.
			if (this.frame < -1 + this.owner.getAnimFrameCount(this.sequence))
			{
				this.frame = (1 + this.frame);
			}
			else
			{
				if (this.repeatCount == 0)
				{
					this.finished = true;
					break;
				}
				if (this.repeatCount > 0)
					this.repeatCount -= 1;
				this.frame = 0;
			}
			i = currentFrameTicks();
			if (i == 0)
				break;
		}
		this.tickRemainder = (ticks + this.tickRemainder);
	}

	/**
	 * Acts only when the sequence has finished or a different one is asked for, so asking again
	 * for the running sequence keeps its frame.
	 */
	final void setSequence(int newSequence, int playCount)
	{
		if ((this.finished) || (newSequence != this.sequence))
		{
			this.sequence = newSequence;
			this.frameDelay = defaultDelay;
			if (this.sequence >= 0)
			{
				int k;
				if (this.sequence >= 0)
				{
					if (1 != 0)
						k = this.owner.getAnimFrameCount(this.sequence);
					else
					{
						k = 0;
						for (int i = 0; i < this.owner.getAnimFrameCount(this.sequence); i++)
							k += this.owner.getAnimFrameTime(this.sequence, i);
					}
				}
				else
					k = -1;
				int m;
				for (m = 0; m > k; m -= k)
					;
				this.frame = m;
				this.tickRemainder = 0;
			}
			// A playCount of 1 plays once, and 0 gives -1, which loops forever.
			this.repeatCount = (playCount - 1);
			this.finished = false;
		}
	}

	/**
	 * The player is built from the stored bytes with the MIME type for the sample's format. A
	 * missing sample leaves the channel released, in state 0.
	 */
	private static void startSample(int channelIndex, int sampleIndex, int priority)
	{
		// the sample already playing on this channel keeps it
		if ((channelState[channelIndex] == 2) && (playingPriority[channelIndex] < priority))
			return;
		// A channel that already holds this sample in any non-empty state is kept, so a repeated
		// play does not rebuild its player.
		if ((currentSample[channelIndex] == sampleIndex) && (channelState[channelIndex] != 0))
			return;
		releasePlayer(channelIndex);
		if (players[channelIndex] == null)
		{
			if (sampleData[sampleIndex] == null)
				return;
			players[channelIndex] = PlayerFactory.createPlayer(new ByteArrayInputStream(sampleData[sampleIndex]),
					GLLib.getMimeType(sampleFormats[sampleIndex]));
		}
		if (players[channelIndex] != null)
		{
			// Once realized and prefetched, the channel is in state 1, ready for start.
			players[channelIndex].realize();
			players[channelIndex].prefetch();
			channelState[channelIndex] = 1;
			currentSample[channelIndex] = sampleIndex;
		}
	}

	private static void releasePlayer(int channelIndex)
	{
		if (enabled)
		{
			if (players[channelIndex] != null)
			{
				players[channelIndex].stop();
				players[channelIndex].deallocate();
				players[channelIndex].close();
				players[channelIndex] = null;
			}
			channelState[channelIndex] = 0;
			currentSample[channelIndex] = -1;
		}
	}

	/**
	 * Stops and then fully releases the player, so the channel ends in state 0 with no sample; a
	 * channel with no player is left as it is.
	 */
	private static void stopPlayer(int channelIndex)
	{
		if (players[channelIndex] != null)
		{
			players[channelIndex].stop();
			channelState[channelIndex] = 1;
			releasePlayer(channelIndex);
		}
	}

	static int getSampleIndex(int channelIndex)
	{
		if (!enabled)
			return -1;
		if (currentSample != null)
			return currentSample[channelIndex];
		return -1;
	}

	protected static boolean isPlaying(int channelIndex)
	{
		if (!enabled)
			return false;
		if ((channelIndex < 3) && (players[channelIndex] != null))
		{
			// Only a player whose getState() returns 400 counts as playing.
			if (players[channelIndex].getState() == 400)
				return true;
		}
		return false;
	}

	// Each channel keeps a ring of 7 commands of 5 ints; a matching older command is cleared.
	private static void enqueueCommand(int channelIndex, int actionCode,
									   int param1, int param2, int param3, int param4)
	{
		if (enabled)
		{
			int i = queueHead[channelIndex];
			int j = queueCount[channelIndex];
			int k = wrapIndex(i + j);
			// Scans the queued commands newest first. An older command with the same action is
			// zeroed so processQueue skips it. For actions 1 and 3 this happens only when its
			// priority is at least the new one: a queued priority 4 is cleared by a new priority 2
			// but kept against priority 5.
			for (int l = 0; l < j; ++l)
			{
				int i2 = wrapIndex(k - l - 1) * 5 + channelIndex * (7 * 5);
				if ((queueEntries[i2] == actionCode)
						&& ((actionCode != 3) && (actionCode != 1)
						|| (queueEntries[(i2 + 2)] >= param2)))
				{
					queueEntries[i2] = 0;
				}
			}
			// The slot is head + count, wrapped, e.g. head 5 with 3 queued writes slot 1.
			int i1 = 5 * k + channelIndex * (7 * 5);
			queueEntries[i1] = actionCode;
			i1++;
			queueEntries[i1] = param1;
			int i2 = i1 + 1;
			queueEntries[i2] = param2;
			int i3 = i2 + 1;
			queueEntries[i3] = param3;
			int i4 = i3 + 1;
			queueEntries[i4] = param4;
			queueCount[channelIndex] = (1 + queueCount[channelIndex]);
		}
	}

	private static final void queueAction(int channelIndex, int actionCode)
	{
		enqueueCommand(channelIndex, actionCode, -1, -1, -1, -1);
	}

	/**
	 * Always uses priority 0 without reuse, so it takes a free channel or steals one from
	 * stealChannel's first positive key.
	 */
	static void queueSample(int sampleIndex, int loops, int volume, int param4)
	{
		enqueue(sampleIndex, loops, volume, 0, false);
	}

	private static void queueCommand(int channelIndex, int actionCode,
							 int param1, int param2, int param3, int param4)
	{
		enqueueCommand(channelIndex, actionCode, param1, param2, param3, param4);
	}

	/**
	 * Stop, pause and resume are queued as actions 4, 5 and 6 and take effect at the next
	 * processQueue.
	 */
	final static void queueStop(int channelIndex)
	{
		queueAction(channelIndex, 4);
	}

	final static void queuePause(int channelIndex)
	{
		queueAction(channelIndex, 5);
	}

	final static void queueResume(int channelIndex)
	{
		queueAction(channelIndex, 6);
	}

	@Override
	public final void run()
	{
	}
}
