/*
 * Callback that receives the date and time a user picked in a picker dialog.
 */
package com.telriria.RealtimeTracker;

import java.util.Date;

public interface DateCallback {
	public abstract void onDateChosen(Date date);
}
