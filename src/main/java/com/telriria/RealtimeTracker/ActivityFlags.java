/*
 * Bit-flag enum whose values are powers of two, so flagsFromMask can turn an int mask into the set
 * of flags whose bits are set.
 */
package com.telriria.RealtimeTracker;

import java.util.EnumSet;

public enum ActivityFlags
{
	NONE(0), DESTROY_ON_PAUSE(1), ADMOB_FORCE_FREE_RESOURCES(2), ADMOB_FORCE_FREE_RESOURCES_EXTRA_DELAY(4);
	private int value;

	private ActivityFlags(int pValue)
	{
		this.value = pValue;
	}

	public int getValue()
	{
		return value;
	}

	public static EnumSet flagsFromMask(int pMask)
	{
		EnumSet<ActivityFlags> result = EnumSet.noneOf(ActivityFlags.class);
		for (ActivityFlags mode : values())
		{
			// NONE has value 0, so it is never added; mask 5 gives DESTROY_ON_PAUSE and
			// ADMOB_FORCE_FREE_RESOURCES_EXTRA_DELAY.
			if ((mode.getValue() & pMask) > 0)
				result.add(mode);
		}
		return result;
	}
}
