package com.telriria.RealtimeTracker;

/**
 * On acknowledgement, turns off the cookie notice and updates tracking with true.
 */
class AccountCallback implements AcknowledgeCallback {
    final GoogleMapActivity mapActivity;

    AccountCallback(GoogleMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onAcknowledged() {
        ConfigStore.setShowCookieInfo(false);
        GoogleMapActivity.updateTracking(this.mapActivity, true);
    }
}
