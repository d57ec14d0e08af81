/*
 * Callback contract for four ad events: ready, clicked, shown, hidden.
 */
package com.telriria.RealtimeTracker.ads;

public interface AdEventListener {

    void onReady();

    void onClicked();

    void onShown();

    void onHidden();
}
