package com.telriria.RealtimeTracker;

/**
 * Runnable to refresh UI after purchase completion.
 */
class UiRefreshRunnable implements Runnable {
    final PurchaseListener parent;
    
    UiRefreshRunnable(PurchaseListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        // Redraws the map tab once the purchase has completed.
        MainActivity.refreshMapTab();
    }
}
