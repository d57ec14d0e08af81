package com.telriria.RealtimeTracker.overlay;

import com.telriria.RealtimeTracker.TrackedUser;

class ItemSnapshot {
	long lastPointId;
	long firstId;
	long lastId;
	int count;
	final OverlayManager owner;

	/**
	 * A missing lastPoint or empty trackPoints is recorded as 0. tu.trackPoints must be non-null.
	 */
	public ItemSnapshot(OverlayManager owner, TrackedUser tu) {
		this.owner = owner;
		lastPointId = tu.lastPoint != null ? tu.lastPoint.id : 0;
		firstId = tu.trackPoints.size() > 0 ? tu.trackPoints.getFirst().id
				: 0;
		lastId = tu.trackPoints.size() > 0 ? tu.trackPoints.getLast().id
				: 0;
		count = tu.trackPoints.size();
	}

	public boolean hasChanged(TrackedUser tu) {
		long lastPointId = tu.lastPoint != null ? tu.lastPoint.id : 0;
		long firstId = tu.trackPoints.size() > 0 ? tu.trackPoints.getFirst().id : 0;
		long lastId = tu.trackPoints.size() > 0 ? tu.trackPoints.getLast().id : 0;
		int count = tu.trackPoints.size();
		// Only the ends and size of trackPoints are compared. A change between the first and last
		// entries with the same count is not seen.
		return firstId != this.firstId || lastId != this.lastId
				|| this.lastPointId != lastPointId || this.count != count;
	}

}
