/*
 * Stand-in for the phone's Nokia UI API. There is no vibrator, so stopping it does nothing. It
 * belongs to the phone, not to the MIDlet, and is kept out of the suite's jar.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	private DeviceControl()
	{
	}

	public static void stopVibra()
	{
	}
}
