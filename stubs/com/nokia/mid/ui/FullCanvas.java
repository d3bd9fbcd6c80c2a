/*
 * Stand-in for the phone's Nokia UI API: a plain full-screen Canvas. It belongs to the phone, not
 * to the MIDlet, and is kept out of the suite's jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	/** The key codes the emulator's default device sends for its two soft buttons. */
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
