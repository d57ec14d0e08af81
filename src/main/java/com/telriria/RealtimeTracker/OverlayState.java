/*
 * Holds state that the map overlays read and write together: paints, the local user's track,
 * selection, follow position and edited bounds. showDetails is the only method with logic. It
 * compares the new selection with the previous one, then calls one listener callback for each
 * close, first show, switch or reopen. When the tracker from AnalyticsHolder is available, it also
 * hands over the elapsed time kept in three private timestamps.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telriria.RealtimeTracker.analytics.AnalyticsHolder;
import com.telriria.RealtimeTracker.analytics.TrackerType;
import com.telriria.RealtimeTracker.overlay.OverlayManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mutable state shared by the map overlays, including drawing tools, tracked items and follow state.
 */
public class OverlayState {
	public Paint accentPaint;
	public Paint whitePaint;
	public Drawable pinDrawable;
	public Paint labelPaint;
	public Paint redTextPaint;
	public Paint greenTextPaint;
	public Paint redFillPaint;
	public Paint redOverlayPaint;
	public Paint textPaint;
	public Paint strokePaint;
	public Paint gridPaint;
	public int textSize;
	public TrackedUser currentTrack;
	public TrackMarker selected;
	public TrackedUser pickedTrack;
	public List searchResults;
	public Set trackedItems;
	public TrackPoint pickedPoint;
	public TrackerCallbacks eventListener;
	public boolean editingBounds;
	public MotionEvent lastTouch;
	public boolean tapActive;
	public boolean pressed;
	public TrackMarker pendingSelection;
	public DecimalFormat coordFormat;
	public Drawable markerDrawable;
	/**
	 * Static, so it is shared by every instance; NearestPointFinder widens each track's screen
	 * bounding box by this many pixels on every side.
	 */
	public static int touchTolerance = 500;
	/**
	 * These three hold SystemClock.elapsedRealtime() milliseconds; zero in lastShowTime or
	 * closedTime means no show or close has been recorded yet.
	 */
	private long lastShowTime;
	private long closedTime;
	private long openedTime;
	OverlayManager refresher;
	public int frameCount;
	public final int historyLimit;
	public float lastX;
	public float lastY;
	public boolean dirty;
	public boolean locked;
	public String followLabel;
	/**
	 * All four start equal; drainBounds treats equal corners as no bounds and returns an empty
	 * list.
	 */
	public double boundsLat1;
	public double boundsLon1;
	public double boundsLat2;
	public double boundsLon2;
	public boolean boundsInverse;
	public Bitmap arrowUpBitmap;
	public Bitmap arrowDownBitmap;
	/** Pixels from the view's edges that a followed marker may come before the map recentres. */
	public int followMargin = 30;

	/**
	 * Creates the overlay state with default drawing tools and follow settings.
	 */
	public OverlayState() {
		this.accentPaint = new Paint();
		this.whitePaint = new Paint();
		this.markerDrawable = null;
		this.labelPaint = new Paint();
		this.redTextPaint = new Paint();
		this.greenTextPaint = new Paint();
		this.redFillPaint = new Paint();
		this.redOverlayPaint = new Paint();
		this.textPaint = new Paint();
		this.strokePaint = new Paint();
		this.gridPaint = new Paint();
		this.textSize = 16;
		this.currentTrack = null;
		this.selected = null;
		this.searchResults = new ArrayList();
		this.trackedItems = new HashSet();
		this.refresher = new OverlayManager();
		this.frameCount = 0;
		this.historyLimit = 30;
		this.lastX = -1.0F;
		this.lastY = -1.0F;
		this.dirty = false;
		this.locked = false;
		this.followLabel = Configuration2.getUsername();
		this.coordFormat = null;
		this.boundsLat1 = Double.MIN_VALUE;
		this.boundsLon1 = Double.MIN_VALUE;
		this.boundsLat2 = Double.MIN_VALUE;
		this.boundsLon2 = Double.MIN_VALUE;
		this.boundsInverse = false;
		this.arrowUpBitmap = null;
		this.arrowDownBitmap = null;
		this.lastShowTime = 0L;
		this.closedTime = 0L;
		// Baseline for the first-show duration, so it is taken when the state is built.
		this.openedTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Selects or clears a tracked item and reports details-panel timing to analytics.
	 * @param item The tracked item to show, or null to close the details panel.
	 */
	public void showDetails(TrackMarker item) {
		// Only a real selection being cleared counts as closing; passing null when nothing is
		// selected just reassigns null.
		boolean closing = this.selected != null && item == null;
		// A change needs no prior selection, or two non-null tracks with different userId; for
		// example userId 5 to 7 counts, but two items with a null track do not.
		boolean locationChanged = item != null && (this.selected == null || this.selected.track != null && item.track != null && this.selected.track.userId != item.track.userId);
		if (locationChanged || closing) {
			com.google.android.gms.analytics.m tracker = AnalyticsHolder.getTracker(TrackerType.APP_TRACKER);
			if (closing) {
				this.closedTime = SystemClock.elapsedRealtime();
				// eventListener is called without a null check, so it must be set before any
				// selection opens or closes.
				this.eventListener.onBubbleClosed();
				if (tracker != null && this.lastShowTime > 0L) {
					tracker.a((new com.google.android.gms.analytics.k()).b("Map Events").a(this.closedTime - this.lastShowTime).a("Location Details Show-Close").a());
				}
			} else {
				// The previous show time is kept before being overwritten because the branches
				// below classify the show with it.
				long lastTime = this.lastShowTime;
				this.lastShowTime = SystemClock.elapsedRealtime();
				// Without a tracker, lastShowTime is still updated but no open or change callback
				// fires.
				if (tracker != null) {
					// First show ever, then a switch without closing (last show after last close),
					// then a reopen. Shown at 1000, closed at 2000, shown at 3000 gives the reopen
					// case with 1000 ms.
					if (lastTime <= 0L) {
						this.eventListener.onBubbleOpenedFirstTime();
						if (tracker != null) {
							tracker.a((new com.google.android.gms.analytics.k()).b("Map Events").a(this.lastShowTime - this.openedTime).a("Location First Show").a());
						}
					} else if (lastTime > 0L && lastTime > this.closedTime) {
						this.eventListener.onBubbleChanged();
						if (tracker != null) {
							tracker.a((new com.google.android.gms.analytics.k()).b("Map Events").a(this.lastShowTime - lastTime).a("Location Details Show-Show").a());
						}
					} else if (this.closedTime > 0L) {
						this.eventListener.onBubbleOpened();
						if (tracker != null) {
							tracker.a((new com.google.android.gms.analytics.k()).b("Map Events").a(this.lastShowTime - this.closedTime).a("Location Details Close-Show").a());
						}
					}
				}
			}
		}

		// Assigned last so every comparison above sees the previous selection.
		this.selected = item;
	}
}
