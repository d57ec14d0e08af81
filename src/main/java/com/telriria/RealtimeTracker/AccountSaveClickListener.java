/*
 * Forwards taps on AccountActivity's save button to its saveAccount method.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class AccountSaveClickListener implements View.OnClickListener {

    /**
     * The activity whose account form this button saves.
     */
    private final AccountActivity activity;

    AccountSaveClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    /**
     * Every click saves the account, passing false to saveAccount.
     */
    @Override
    public void onClick(View v) {
        activity.saveAccount(false);
    }
}
