package com.telriria.RealtimeTracker.overlay;

import com.telriria.RealtimeTracker.TrackedUser;

class ItemSnapshot {
	long primaryId;
	long firstId;
	long lastId;
	int count;
	final OverlayManager owner;

	/**
	 * A missing profile or empty settings is recorded as 0. tu.settings must be non-null.
	 */
	public ItemSnapshot(OverlayManager owner, TrackedUser tu) {
		this.owner = owner;
		primaryId = tu.profile != null ? tu.profile.id : 0;
		firstId = tu.settings.size() > 0 ? tu.settings.getFirst().id
				: 0;
		lastId = tu.settings.size() > 0 ? tu.settings.getLast().id
				: 0;
		count = tu.settings.size();
	}

	public boolean hasChanged(TrackedUser tu) {
		long primaryId = tu.profile != null ? tu.profile.id : 0;
		long firstId = tu.settings.size() > 0 ? tu.settings.getFirst().id : 0;
		long lastId = tu.settings.size() > 0 ? tu.settings.getLast().id : 0;
		int count = tu.settings.size();
		// Only the ends and size of settings are compared. A change between the first and last
		// entries with the same count is not seen.
		return firstId != this.firstId || lastId != this.lastId
				|| this.primaryId != primaryId || this.count != count;
	}

}
