/*
 * Null-tolerant string comparison: two nulls are equal, and one null never equals a string.
 */
package com.telriria.RealtimeTracker;

public class StringUtils
{
	public static boolean equalsNullSafe(String pFirstString, String pSecondString)
	{
		if (pFirstString == null && pSecondString == null)
			return true;
		if (pFirstString == null || pSecondString == null)
			return false;
		return pFirstString.equals(pSecondString);
	}
}
