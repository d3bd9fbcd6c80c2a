/*
 * Stand-in for the phone's Nokia UI API sound. It makes no noise but keeps its state: it is
 * playing from play until stop, or until the time its tone data lasts has passed. It belongs to
 * the phone, not to the MIDlet, and is kept out of the suite's jar.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	/** How long one byte of tone data is taken to last. */
	private static final long MILLIS_PER_BYTE = 40;

	private byte[] data;
	private int gain;
	private long playingUntil = 0;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		this.data = data;
		stop();
	}

	public void setGain(int gain)
	{
		this.gain = gain;
	}

	public void play(int loops)
	{
		playingUntil = System.currentTimeMillis() + data.length * MILLIS_PER_BYTE * loops;
	}

	public void stop()
	{
		playingUntil = 0;
	}

	public int getState()
	{
		return (System.currentTimeMillis() < playingUntil) ? SOUND_PLAYING : SOUND_STOPPED;
	}
}
