package com.telriria.RealtimeTracker;

/**
 * On acknowledgement, turns off the cookie notice and initialises the account, asking about ad
 * tracking.
 */
class AccountCallback implements AcknowledgeCallback {
    final GenericMapActivity mapActivity;

    AccountCallback(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onAcknowledged() {
        Configuration2.setShowCookieInfo(false);
        this.mapActivity.initAccountAsync(true);
    }
}
