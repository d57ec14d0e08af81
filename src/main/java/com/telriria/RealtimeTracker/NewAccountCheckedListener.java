/*
 * Forwards a compound button's switch to checked into the AccountActivity given at construction,
 * calling its onNewAccountChecked each time.
 */
package com.telriria.RealtimeTracker;

import android.widget.CompoundButton;

class NewAccountCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set once by the constructor, so every checked event reaches this same activity.
     */
    final AccountActivity activity;

    NewAccountCheckedListener(AccountActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked)
    {
        // The activity is told only when an option becomes checked; unchecking is ignored.
        if(isChecked)
            activity.onNewAccountChecked();
    }
}
