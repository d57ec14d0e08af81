/*
 * Shares one WhitespaceInputFilter, created when the class loads, with every caller of getFilter.
 */
package com.telriria.RealtimeTracker;

import android.text.InputFilter;

public class InputFilterProvider {
	private static InputFilter filter = createFilter();
	
	private static InputFilter createFilter(){
		return new WhitespaceInputFilter();
	}
	
	public static InputFilter getFilter(){
		return filter;
	}
}
