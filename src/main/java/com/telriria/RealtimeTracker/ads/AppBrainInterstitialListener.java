/*
 * Maps interstitial callbacks onto the owner: a() to present, a(boolean) to dismiss whatever
 * clicked holds, b() to leave application.
 */
package com.telriria.RealtimeTracker.ads;

class AppBrainInterstitialListener implements com.appbrain.z {
    final AppBrainAdProvider owner;

    AppBrainInterstitialListener(AppBrainAdProvider owner) {
        this.owner = owner;
    }


    @Override
    public void a() {
        owner.notifyPresentScreen();

    }

    @Override
    public void a(boolean clicked) {
        owner.notifyDismissScreen();

    }

    @Override
    public void b() {
        owner.notifyLeaveApplication();

    }
}
