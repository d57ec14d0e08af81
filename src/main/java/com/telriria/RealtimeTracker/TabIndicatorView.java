package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The label of one of MainActivity's tabs. MainActivity.highlightTab paints its background, always
 * a dark colour, so the text is white.
 */
public class TabIndicatorView extends TextView {

	public TabIndicatorView(Context context, MainActivity activity) {
		super(context);
		setTextColor(Color.WHITE);
	}
}
