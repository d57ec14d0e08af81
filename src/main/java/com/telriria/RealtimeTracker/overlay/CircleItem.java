/*
 * Canvas item for a circle at x, y with a given radius; moving shifts the center and keeps the
 * radius.
 */
package com.telriria.RealtimeTracker.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleItem extends CanvasItem {
	public float x;
	public float y;
	public float radius;
	public Paint paint;
	@Override
	public void draw(Canvas c) {
		c.drawCircle(x, y, radius,paint);

	}
	@Override
	public void move(int deltaX,int deltaY)
	{
		x+=deltaX;
		y+=deltaY;
	}

}
