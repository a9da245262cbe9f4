/*
 * Adjustable seconds clock: setTime stores the offset from system time, and getTime adds it back.
 */
package com.a.a.clock;

public class Clock {
	public static long getTime()
	{
		return currentSeconds()+timeOffset;
	}
	public static void setTime(long t)
	{
		timeOffset = t - currentSeconds();
	}
	static protected long timeOffset=0;
	static protected long currentSeconds()
	{
		return System.currentTimeMillis() / 1000;
	}
}
