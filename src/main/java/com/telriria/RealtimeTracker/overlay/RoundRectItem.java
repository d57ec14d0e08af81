package com.telriria.RealtimeTracker.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

public class RoundRectItem extends CanvasItem{
	public Paint paint;
	public RectF bounds;
	public float cornerX;
	public float cornerY;
	public boolean inverted;
	@Override
	public void draw(Canvas c) {
		if(inverted)
		{// fill everything outside the bounds
			// The clip is saved and restored so that later items are not clipped away around
			// these bounds.
			c.save();
			// In inverted mode the rounded corners are ignored. The plain rectangle is cut out.
			c.clipRect(bounds, Region.Op.DIFFERENCE);
			c.drawPaint(paint);
			c.restore();
		}
		else
		  c.drawRoundRect(bounds,cornerX,cornerY, paint);

	}
	@Override
	public void move(int deltaX,int deltaY)
	{
		bounds.offset(deltaX, deltaY);
	}
}
