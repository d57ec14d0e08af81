/*
 * Rejects any edit whose inserted text contains whitespace by returning the replaced part of dest
 * unchanged; returning null accepts the edit as typed.
 */
package com.telriria.RealtimeTracker;

import android.text.InputFilter;
import android.text.Spanned;

final class WhitespaceInputFilter  implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (source.subSequence(start, end).toString().matches(".*\\s.*")) {
			// dest is not changed
			return dest.subSequence(dstart, dend);
		}
		else {
			return null;
		}
	}
}
