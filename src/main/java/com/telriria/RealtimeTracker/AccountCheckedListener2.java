package com.telriria.RealtimeTracker;

import android.widget.CompoundButton;

class AccountCheckedListener2 implements CompoundButton.OnCheckedChangeListener {

    final AccountActivity activity;

    AccountCheckedListener2(AccountActivity activity){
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
