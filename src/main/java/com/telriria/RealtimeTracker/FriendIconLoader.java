/*
 * Receives friend-icon replies as a TextCallback and posts a FriendIconDecodeRunnable for each
 * one. The runnable raises attempts and uses callback, which is this loader, for re-requests.
 */
package com.telriria.RealtimeTracker;

class FriendIconLoader implements TextCallback {
    final GenericMapActivity mapActivity;
    final TrackedUser region;
    final String regionKey;
    final TrackMarker iconCallback;
    int attempts;
    TextCallback callback;

    FriendIconLoader(GenericMapActivity mapActivity, TrackedUser region, String regionKey, TrackMarker iconCallback) {
        this.mapActivity = mapActivity;
        this.region = region;
        this.regionKey = regionKey;
        this.iconCallback = iconCallback;
        this.attempts = -1;
        this.callback = this;
    }

    @Override
    public void onText(String str) {
        // attempts is read before the run raises it. Replies arriving at -1, 0, 1 and 2, the first
        // four, are decoded at once; later ones wait 30 seconds.
        this.mapActivity.handler.postDelayed(new FriendIconDecodeRunnable(this, str), this.attempts < 3 ? 0 : 30000);
    }
}
