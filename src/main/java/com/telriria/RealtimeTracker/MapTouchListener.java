/*
 * Forwards each touch on the Mapsforge view to the overlay controller's mapsforgeOverlay together
 * with that view, returning its result as the handled flag.
 */
package com.telriria.RealtimeTracker;

import android.view.MotionEvent;
import android.view.View;

class MapTouchListener implements View.OnTouchListener {
	final MapManager owner;
	MapTouchListener(MapManager owner) {
		this.owner = owner;
	}
	public boolean onTouch(View view, MotionEvent event) {
		return owner.overlay.mapsforgeOverlay.a(event, owner.mapsforgeView);
	}
}
