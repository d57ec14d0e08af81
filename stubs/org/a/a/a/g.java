// Stand-in for mapsforge 0.3's MapView, under the obfuscated name the app calls it by (org.a.a.a.g; no
// registry serves that build). No map renderer: it lives in any Context, keeps centre and zoom level, fills
// its area with a plain colour, draws its overlays over it on the UI thread, and pans when dragged. An
// overlay put into getOverlays() gets this view and a redraw. Touches reach the app's overlay through the
// OnTouchListener the app sets on this view.
package org.a.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.a.a.a.b.i;
import org.a.a.a.c.c;
import org.a.b.b_2;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class g extends ViewGroup {
	/** Zoom levels without a map generator; Mapnik's range. */
	private static final byte DEFAULT_ZOOM_MAX = 18;
	private b_2 center = new b_2(0, 0);
	private byte zoom = 2;
	private i mapGenerator;
	private final List<c> overlays = new OverlayList();
	private final MapController controller = new MapController(this);
	private final o projection = new o(this);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public g(Context context) {
		// Any Context is accepted here, whereas mapsforge's MapView throws
		// IllegalArgumentException unless the context is a MapActivity.
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setCenter(b_2 point) {
		center = point;
		invalidate();
	}

	/** The generator bounds the zoom level; no tiles are made. */
	public void setMapGenerator(i generator) {
		mapGenerator = generator;
		applyZoom(zoom);
	}

	public List<c> getOverlays() {
		return overlays;
	}

	public MapPosition getMapPosition() {
		return new MapPosition(center, zoom);
	}

	public MapController getController() {
		return controller;
	}

	public o getProjection() {
		return projection;
	}

	/** Destroys the view: its overlays are taken off it (destroy). */
	public void e() {
		overlays.clear();
	}

	b_2 center() {
		return center;
	}

	byte zoomLevel() {
		return zoom;
	}

	byte applyZoom(int zoomLevel) {
		int max = mapGenerator != null ? mapGenerator.getZoomLevelMax() : DEFAULT_ZOOM_MAX;
		zoom = (byte) Math.max(0, Math.min(max, zoomLevel));
		invalidate();
		return zoom;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Where mapsforge draws rendered or downloaded tiles, this stub paints only a flat
		// background under the overlays.
		canvas.drawColor(Color.rgb(242, 239, 233));
		super.dispatchDraw(canvas);
		for (c overlay : new ArrayList<c>(overlays)) {
			Point drawPosition = projection.topLeft();
			overlay.drawFrame(canvas, drawPosition, projection, zoom);
		}
	}

	/** A drag pans the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Only a one-finger drag is handled here, while mapsforge's MapView also zooms on pinch
		// gestures.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				dragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragged && Math.hypot(x - downX, y - downY) > touchSlop) {
					dragged = true;
				}
				if (dragged) {
					setCenter(projection.a((int) (getWidth() / 2 + lastX - x), (int) (getHeight() / 2 + lastY - y)));
					lastX = x;
					lastY = y;
				}
				break;
		}
		return true;
	}

	/** The overlay list: an overlay put in gets this view and a redraw; one taken out loses it. */
	private class OverlayList extends AbstractList<c> {
		private final List<c> list = new ArrayList<c>();

		@Override
		public c get(int index) {
			return list.get(index);
		}

		@Override
		public int size() {
			return list.size();
		}

		@Override
		public void add(int index, c overlay) {
			list.add(index, overlay);
			overlay.setMapView(g.this);
			overlay.f();
		}

		@Override
		public c set(int index, c overlay) {
			c old = list.set(index, overlay);
			old.setMapView(null);
			overlay.setMapView(g.this);
			overlay.f();
			return old;
		}

		@Override
		public c remove(int index) {
			c old = list.remove(index);
			old.setMapView(null);
			invalidate();
			return old;
		}
	}
}
