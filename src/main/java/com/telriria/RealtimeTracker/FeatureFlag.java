/*
 * Enum of privilege bit flags, with a helper that turns an integer code into the set of flags
 * whose bits it contains.
 */
package com.telriria.RealtimeTracker;

import java.util.EnumSet;

/**
 * Privileges decoded from the signed privileges code (Configuration2).
 */
public enum FeatureFlag
{
	/**
	 * The values are distinct powers of two, so each flag owns exactly one bit.
	 */
	AdFree(1), FreeInterval(2), TrackSync(4);
	private int value;

	private FeatureFlag(int pValue)
	{
		this.value = pValue;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Each flag is one bit of the code. For example, code 5 yields AdFree and TrackSync.
	 */
	public static EnumSet featuresFromFlags(int pCode)
	{
		EnumSet<FeatureFlag> result = EnumSet.noneOf(FeatureFlag.class);
		for (FeatureFlag flag : values())
		{
			// A code of 0, or one with none of these bits, gives an empty set. For example, code 8
			// yields nothing.
			if ((flag.getValue() & pCode) > 0)
				result.add(flag);
		}
		return result;
	}
}
