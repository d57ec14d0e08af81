/*
 * Outcome of a mobile data switch: performed, failed, or skipped because the connection was
 * already in that state.
 */
package com.telriria.RealtimeTracker;

public enum SwitchResult {
	DONE,FAILED,ALREADY_IN_STATE;
}
