// Stand-in for com.google.android.maps.MapView (Google Maps Android API v1, not served by any registry).
// No map renderer: it lives in any Context (no MapActivity), keeps centre, zoom, satellite and traffic
// state, fills its area with a plain colour, draws its overlays over it, offers them every touch and
// every tap (with the point under it), and pans when dragged.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 2;
	private boolean satellite;
	private boolean traffic;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	/** The API key is not checked. */
	public MapView(Context context, String apiKey) {
		// Works in any Context; the library's MapView requires a MapActivity and throws otherwise.
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	int applyZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	void applyCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	/**
	 * Lays out no children, unlike the library's MapView, which places them by
	 * MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Flat colour instead of map tiles; satellite changes only the colour.
		canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(236, 232, 224));
		super.dispatchDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Overlays are drawn once with shadow false; the library first makes a shadow pass
			// with true.
			overlay.draw(canvas, this, false);
		}
	}

	/** The overlays see the event first, the top one first; then a drag pans and a tap goes to onTap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		float x = event.getX();
		float y = event.getY();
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
					applyCenter(projection.fromPixels((int) (getWidth() / 2 + lastX - x), (int) (getHeight() / 2 + lastY - y)));
					lastX = x;
					lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragged) {
					GeoPoint point = projection.fromPixels((int) x, (int) y);
					for (int i = layers.size() - 1; i >= 0; i--) {
						if (layers.get(i).onTap(point, this)) {
							break;
						}
					}
				}
				break;
		}
		return true;
	}
}
