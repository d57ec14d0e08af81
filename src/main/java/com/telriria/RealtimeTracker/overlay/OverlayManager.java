/*
 * Holds the screen-space drawables of a map overlay in two lists, base items and short-lived
 * overlay items, and draws them layer by layer. beginFrame starts each frame: it drops items of
 * hidden users, expires overlay items, and either shifts all items by the scroll delta or clears
 * everything and returns true so the caller rebuilds. updateUser drops a user's removable items
 * when a snapshot shows the data changed. markDirty forces the next rebuild.
 */
package com.telriria.RealtimeTracker.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telriria.RealtimeTracker.TrackedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OverlayManager {

	/**
	 * User id to the ItemSnapshot from the last time updateUser accepted that user's data.
	 */
	private Map cache = new HashMap();
	private boolean dirty = false;

	private long lastUpdate = 0;
	private List baseItems = new ArrayList();
	private List overlayItems = new ArrayList();
	/**
	 * Integer.MIN_VALUE means no reference point is known, which forces the rebuild path in
	 * beginFrame.
	 */
	private int lastX = Integer.MIN_VALUE;
	private int lastY = Integer.MIN_VALUE;

	private Object source;
	Rect viewport;
	private int zoomLevel;
	boolean displayFriendTracks;
	boolean displayOwnTrack;
	boolean displayAccuracyCircles;

	public OverlayManager() {
	}

	/**
	 * Picks items whose layer equals the requested one, in insertion order; the items' visible
	 * flag is not checked here.
	 */
	public void draw(Canvas canvas, int layer, boolean fromOverlay) {
		List objectsToDraw = fromOverlay ? overlayItems : baseItems;
		for (Iterator it = objectsToDraw.iterator(); it.hasNext();) {
			CanvasItem item = (CanvasItem) it.next();
			if (item.layer == layer)
				item.draw(canvas);
		}
	}

	// drops the removable items of a user whose data has changed
	public boolean updateUser(TrackedUser tu) {
		// True when the user had no snapshot or hasChanged found a difference; items added with
		// removable false survive this purge.
		boolean updated = false;
		// skip users whose cached data is unchanged
		if ((!cache.containsKey(tu.userId))
				|| (((ItemSnapshot) cache.get(tu.userId)).hasChanged(tu))) {
			// remove the removable items of this user
			List<Iterator> listsToRemoveFrom = new ArrayList<Iterator>();
			listsToRemoveFrom.add(baseItems.iterator());
			listsToRemoveFrom.add(overlayItems.iterator());
			for (Iterator it : listsToRemoveFrom) {
				while (it.hasNext()) {
					CanvasItem item = (CanvasItem) it.next();
					if (item.ownerId == tu.userId && item.removable)
						it.remove();
				}
			}
			updated = true;
			cache.put(tu.userId, new ItemSnapshot(this, tu));
		}
		return updated;
	}

	public boolean isEmpty() {
		// Only overlayItems are counted, so base items alone still give true.
		return overlayItems.size() == 0;
	}

	public void addPath(boolean forOverlay, TrackedUser tu, Path path,
			Paint paint) {
		// Layer -1 keeps the item's default layer, and removable true lets updateUser drop it.
		addPathOnLayer(-1, forOverlay, true, tu, path, paint);
	}

	public void addPathOnLayer(int layer, boolean forOverlay, boolean removable,
			TrackedUser tu, Path path, Paint paint) {
		PathItem item = new PathItem();
		if (layer > -1)
			item.layer = layer;
		item.removable = removable;
		item.ownerId = tu != null ? tu.userId : -1;
		item.paint = paint;
		item.path = path;
		if (forOverlay)
			overlayItems.add(item);
		else
			baseItems.add(item);
	}

	public void addCircle(boolean forOverlay, TrackedUser tu, int cx, int cy,
			float radius, Paint paint) {
		addCircleOnLayer(-1, forOverlay, true, tu, cx, cy, radius, paint);
	}

	public void addCircleOnLayer(int layer, boolean forOverlay,
			boolean removable, TrackedUser tu, int cx, int cy, float radius,
			Paint paint) {
		CircleItem item = new CircleItem();
		if (layer > -1)
			item.layer = layer;
		item.removable = removable;
		item.ownerId = tu != null ? tu.userId : -1;
		item.radius = radius;
		item.paint = paint;
		item.x = cx;
		item.y = cy;
		if (forOverlay)
			overlayItems.add(item);
		else
			baseItems.add(item);
	}

	/**
	 * Items added before this call may be cleared by it. Returns false when items were kept and
	 * only shifted, true when lists and cache were cleared. usersVisible must be non-null.
	 */
	public boolean beginFrame(Object provider, Point point, Rect viewport,
			int zoomLevel, boolean displayFriendTracks, boolean displayOwnTrack,boolean displayAccuracyCircles, long[] usersVisible,
			long selectedUserId, long sysclockTime) {
		// items whos user isn't visible are removed
		List usedKeys = new ArrayList(cache.keySet());
		for (Iterator it = usedKeys.iterator(); it.hasNext();) {
			long key = ((Long) it.next()).longValue();
			boolean visible = false;
			for (int ii = 0; ii < usersVisible.length; ii++) {
				if (usersVisible[ii] == key) {
					visible = true;
					break;
				}
			}
			// A hidden user's items go whether or not they are removable, and the cache entry goes
			// too, so updateUser later treats the user as new.
			if (!visible) {
				// remove items from user that have become invisible
				cache.remove(key);
				List<Iterator> listsToRemoveFrom = new ArrayList<Iterator>();
				listsToRemoveFrom.add(baseItems.iterator());
				listsToRemoveFrom.add(overlayItems.iterator());
				for (Iterator mit : listsToRemoveFrom) {
					while (mit.hasNext()) {
						CanvasItem item = (CanvasItem) mit.next();
						if (item.ownerId == key)
							mit.remove();
					}
				}
			}
		}
		// the overlay items are wiped out after 2 seconds or when
		// the first of them doesn't belong to the selected user
		if ((sysclockTime - lastUpdate) > 2000
				|| (overlayItems.size() > 0 && ((CanvasItem) overlayItems
						.get(0)).ownerId != selectedUserId)) {
			// Example: lastUpdate 1000 and sysclockTime 3500 give 2500 > 2000, so overlay items
			// are cleared and the timer restarts at 3500; at 2900 nothing happens unless the first
			// overlay item belongs to a user other than selectedUserId.
			lastUpdate = sysclockTime;
			overlayItems.clear();
		}

		// check if all items have to be recreated
		// items hold screen coordinates, so they are only shifted
		// while nothing else changes
		boolean dataDirty = true;
		// The fast path needs a known previous point, a non-null point, the same provider by
		// identity, equal zoom, flags and viewport, and no markDirty since the last rebuild.
		if ((!dirty) && (this.source == provider) && (point != null)
				&& (lastX != Integer.MIN_VALUE) && (lastY != Integer.MIN_VALUE)
				&& (this.zoomLevel == zoomLevel) && (this.displayFriendTracks == displayFriendTracks)
				&& (this.displayOwnTrack == displayOwnTrack)
				&& (this.displayAccuracyCircles == displayAccuracyCircles)
				&& viewport.equals(this.viewport)) {
			dataDirty = false;
			// Example: lastX 200 and point.x 150 give deltaX 50; the stored point then moves to
			// 150 so the next frame measures from there.
			if ((lastX != point.x) || (lastY != point.y)) {
				int deltaX = lastX - point.x;
				int deltaY = lastY - point.y;
				lastX = point.x;
				lastY = point.y;
				// update existing baseItems
				for (CanvasItem item : (List<CanvasItem>) baseItems)
					item.translate(deltaX, deltaY);
				// update existing overlayItems
				for (CanvasItem item : (List<CanvasItem>) overlayItems)
					item.translate(deltaX, deltaY);
			}
		} else {
			// something has changed. reset and recreate all
			this.source = provider;
			// A null point stores the MIN_VALUE marker, so the next frame also rebuilds.
			if (point != null) {
				lastX = point.x;
				lastY = point.y;
			} else {
				lastX = Integer.MIN_VALUE;
				lastY = Integer.MIN_VALUE;
			}
			this.viewport = viewport;
			this.zoomLevel = zoomLevel;
			this.displayFriendTracks = displayFriendTracks;
			this.displayOwnTrack = displayOwnTrack;
			this.displayAccuracyCircles = displayAccuracyCircles;
			// With the cache cleared, every later updateUser call returns true until its user has
			// a snapshot again.
			baseItems.clear();
			cache.clear();
			overlayItems.clear();
			// reset flag
			dirty = false;
		}
		// return true if re-creation is needed
		return dataDirty;
	}

	/**
	 * Removable, non-inverted round rectangle on the default layer; the item is returned so the
	 * caller can keep it.
	 */
	public RoundRectItem addRoundRect(boolean forOverlay, TrackedUser tu,
			RectF bounds, int cornerX, int cornerY, Paint paint) {
		return this.addRoundRectOnLayer(-1, forOverlay, true, tu, bounds, cornerX, cornerY,
				false, paint);
	}

	public RoundRectItem addRoundRect(boolean forOverlay, TrackedUser tu,
			RectF bounds, int cornerX, int cornerY, boolean inverted, Paint paint) {
		return this.addRoundRectOnLayer(-1, forOverlay, true, tu, bounds, cornerX, cornerY,
				inverted, paint);
	}

	public RoundRectItem addRoundRectOnLayer(int layer, boolean forOverlay,
			boolean removable, TrackedUser tu, RectF bounds, int cornerX, int cornerY,
			Paint paint) {
		return this.addRoundRectOnLayer(layer, forOverlay, removable, tu,
				bounds, cornerX, cornerY, false, paint);
	}

	public RoundRectItem addRoundRectOnLayer(int layer, boolean forOverlay,
			boolean removable, TrackedUser tu, RectF bounds, int cornerX, int cornerY,
			boolean inverted, Paint paint) {
		RoundRectItem item = new RoundRectItem();
		if (layer > -1)
			item.layer = layer;
		item.removable = removable;
		item.ownerId = tu != null ? tu.userId : -1;
		item.paint = paint;
		item.cornerX = cornerX;
		item.cornerY = cornerY;
		item.bounds = bounds;
		// Inverted items fill everything outside bounds instead of drawing the rectangle.
		item.inverted = inverted;
		if (forOverlay)
			overlayItems.add(item);
		else
			baseItems.add(item);
		return item;
	}

	public void addText(boolean forOverlay, TrackedUser tu, String text,
			float x, float y, Paint paint) {
		addTextOnLayer(-1, forOverlay, true, tu, text, x, y, paint);
	}

	public void addLabel(String text, int x, int y, Paint paint,
			boolean labelVisible) {
		// Labels go to baseItems, not removable and with owner -1, so updateUser never drops them.
		addTextItem(-1, false, false, null, text, x, y, paint, labelVisible);
	}

	public void addTextOnLayer(int layer, boolean forOverlay,
			boolean removable, TrackedUser tu, String text, float x, float y,
			Paint paint) {
		addTextItem(layer, forOverlay, removable, tu, text, x, y, paint, true);
	}

	public void addTextItem(int layer, boolean forOverlay, boolean removable,
			TrackedUser tu, String text, float x, float y, Paint paint,boolean visible) {
		TextItem item = new TextItem();
		if (layer > -1)
			item.layer = layer;
		item.visible=visible;
		item.removable = removable;
		item.ownerId = tu != null ? tu.userId : -1;
		item.paint = paint;
		item.x = x;
		item.y = y;
		item.text = text;
		if (forOverlay)
			overlayItems.add(item);
		else
			baseItems.add(item);
	}

	public void addBitmap(int layer, boolean forOverlay, boolean removable,
			TrackedUser tu, Bitmap bitmap, Rect source, Rect destination,
			Paint paint, boolean visible) {
		BitmapItem item = new BitmapItem();
		if (layer > -1)
			item.layer = layer;
		item.visible=visible;
		item.removable = removable;
		item.ownerId = tu != null ? tu.userId : -1;
		item.paint = paint;
		item.source = source;
		item.destination = destination;
		item.bitmap = bitmap;
		if (forOverlay)
			overlayItems.add(item);
		else
			baseItems.add(item);
	}

	/**
	 * The next beginFrame takes the rebuild path and returns true even if nothing else changed.
	 */
	public void markDirty() {
		dirty = true;
	}

}
