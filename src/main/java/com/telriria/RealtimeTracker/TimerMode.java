/*
 * Alarm strategies TimerManager chooses between, each with a numeric code; fromCode maps a stored
 * code back to a mode and returns the given default for unknown codes.
 */
package com.telriria.RealtimeTracker;

public enum TimerMode {
	EXACT (0, R.string.label_unknown),
	SINGLE_WINDOW (1, R.string.label_unknown),
	DOUBLE_WINDOW (2, R.string.label_unknown),
	EXACT_AND_WINDOW (3, R.string.label_unknown),
	TIMER_ON_SHORT (4, R.string.label_unknown);

	private int code;
	private int labelResId;

	private TimerMode(int pCode, int pLabelResId){
		this.code = pCode;
		this.labelResId = pLabelResId;
	}

	public int getCode(){
		return this.code;
	}

	public static TimerMode fromCode(int pCode, TimerMode pDefaultMode){
		for (TimerMode mode : values()){
			if (mode.code == pCode)
				return mode;
		}
		return pDefaultMode;
	}

}
