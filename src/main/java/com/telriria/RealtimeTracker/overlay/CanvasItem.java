/*
 * Base of the items drawn on a canvas: subclasses supply draw and move, while callers shift items
 * only through translate, which skips hidden ones. Public fields carry the visibility, layer and
 * owner marks.
 */
package com.telriria.RealtimeTracker.overlay;

import android.graphics.Canvas;

public abstract class CanvasItem {
  // to avoid moving unvisible items more frequently than necessary
  // but still drawing them
	public boolean visible = true;
	public boolean removable = true;
	public long ownerId;
	public boolean pinned = false;
	/**
	 * Only visible items are shifted. Hidden ones keep their old coordinates but are still drawn.
	 */
	public final void translate(int deltaX,int deltaY) {
		if(visible)
          move(deltaX, deltaY);
	}

	protected abstract void move(int deltaX,int deltaY);
	public abstract void draw(Canvas c);
	// layer the item is drawn on
	public int layer;
}
