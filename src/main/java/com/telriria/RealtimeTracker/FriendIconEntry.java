/*
 * Per-user icon cache record filled by IconDecodeRunnable: loading and loaded track the fetch,
 * while drawable, label and icon hold its results.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class FriendIconEntry {
	Drawable drawable;
	boolean loaded;
	boolean loading;
	String label;
	Bitmap icon;
	
	final GenericMapActivity activity;
	public FriendIconEntry(GenericMapActivity activity){
		this.activity = activity;
	}
}
