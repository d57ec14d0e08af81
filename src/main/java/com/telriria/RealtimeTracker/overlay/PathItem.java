/*
 * Canvas item wrapping a Path; drawing skips a null path, and moving applies a translation matrix
 * that changes the stored path in place.
 */
package com.telriria.RealtimeTracker.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PathItem extends CanvasItem
{
	public Paint paint;
	public Path path;
	
	@Override
	public void draw(Canvas c) {
		if(path!=null)
		  c.drawPath(path, paint);
	}
	@Override
	public void move(int deltaX,int deltaY)
	{
		Matrix m=new Matrix();
		m.setTranslate(deltaX, deltaY);
		path.transform(m);
	}
}
