/*
 * Canvas item that draws the source area of a bitmap scaled into the destination rectangle; moving
 * shifts only the destination and leaves the source area unchanged.
 */
package com.telriria.RealtimeTracker.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapItem extends CanvasItem {
	public Bitmap bitmap;
	public Paint paint;
	public Rect source;
	public Rect destination;

	@Override
	public void draw(Canvas c) {
		c.drawBitmap(bitmap, source, destination, paint);
	}

	@Override
	public void move(int deltaX, int deltaY) {
		destination.offset(deltaX, deltaY);
	}
}
