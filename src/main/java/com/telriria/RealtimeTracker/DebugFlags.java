/*
 * Static switches read by the logging and reporting code. setConfiguration resets all of them at
 * once from a single code string.
 */
package com.telriria.RealtimeTracker;

/**
 * Log and debug switches, set from the server-supplied log configuration code
 * (Configuration2.setLogConfiguration).
 */
public class DebugFlags {

	/**
	 * Flag 0 of the code. Each field below takes the next character.
	 */
	public static boolean enabled = false;
	public static boolean logcat = false;
	/** Upload log lines through NetworkService.addError. */
	public static boolean fileLog = false;
	public static boolean logNetworkErrors = false;
	public static boolean verboseGps = false;
	public static boolean verboseTimeout = false;
	public static boolean logExceptions = false;
	public static boolean verboseLogging = false;
	public static boolean logAdWorkerCrashes = false;
	public static boolean reportCrashes = false;
	public static boolean reportAdLibraryCrashes = false;
	/** Alarm delays above this many ms are logged; 0 or less switches the warning off. */
	public static long alarmDelayWarningMs = 0;

	/**
	 * This equals the number of boolean fields assigned in setConfiguration.
	 */
	private static final int FLAG_COUNT = 11;

	/**
	 * Character i sets flag i in the order of the fields above, only '1' meaning on; the characters
	 * after the flags are the number of alarmDelayWarningMs. A null or short code leaves the
	 * missing flags off and alarmDelayWarningMs at 0. Example: "1110000001130000" enables logging
	 * to logcat and upload, crash reports, and a 30000 ms alarm delay warning.
	 */
	public static void setConfiguration(String code) {
		// Every flag starts false, so each call replaces the whole set instead of merging it with
		// the previous one.
		boolean[] v = new boolean[FLAG_COUNT];
		long delay = 0;
		if (code != null) {
			for (int i = 0; i < code.length() && i < FLAG_COUNT; i++) {
				// Any character other than '1', such as '0' or 'x', leaves the flag off.
				v[i] = code.charAt(i) == '1';
			}
			if (code.length() > FLAG_COUNT) {
				try {
					// The text after the flags is trimmed, then parsed. For example, "11000000000
					// 500" gives 500 ms.
					delay = Long.parseLong(code.substring(FLAG_COUNT).trim());
				} catch (NumberFormatException ex) {
					// Text that is not a number, such as "abc", gives 0, which turns the warning
					// off.
					delay = 0;
				}
			}
		}
		enabled = v[0];
		logcat = v[1];
		fileLog = v[2];
		logNetworkErrors = v[3];
		verboseGps = v[4];
		verboseTimeout = v[5];
		logExceptions = v[6];
		verboseLogging = v[7];
		logAdWorkerCrashes = v[8];
		reportCrashes = v[9];
		reportAdLibraryCrashes = v[10];
		alarmDelayWarningMs = delay;
	}
}
