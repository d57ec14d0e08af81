/*
 * Canvas item drawing text with x, y as the drawText origin; moving shifts that origin.
 */
package com.telriria.RealtimeTracker.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextItem extends CanvasItem {
	String text;
	float x;
	float y;
	public Paint paint;
	@Override
	public void draw(Canvas c) {
		c.drawText(text, x, y, paint);
	}
	
	@Override
	public void move(int deltaX, int deltaY) {
		x+=deltaX;
		y+=deltaY;
	}

}
