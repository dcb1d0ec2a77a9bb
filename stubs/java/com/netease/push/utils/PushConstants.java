package com.netease.push.utils;

/**
 * Stand-in for the push client's constants (outside code, in stubs/): the month-day bits that
 * NativePushManager's month repeats take. Day 1 is bit 0; a day outside 1..31 has no bit.
 */
public class PushConstants {
	public static int MONTH_DAY(int day)
	{
		return day < 1 || day > 31 ? 0 : 1 << (day - 1);
	}

	public static int MONTH_DAY_RANGE(int monthDay1, int monthDay2)
	{
		int bits = 0;
		for (int day = monthDay1; day <= monthDay2; day++) {
			bits |= MONTH_DAY(day);
		}
		return bits;
	}
}
