/*
 * Reacts to the guest access checkbox. Checking it while the activity has no guest password, null
 * or empty, unchecks the box again. It then asks whether to set one, through
 * GuestPasswordDialogListener. Otherwise the new state is stored in Configuration2 and the share
 * URL is updated.
 */
package com.telriria.RealtimeTracker;

import android.widget.CompoundButton;

class GuestAccessToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Package-visible so GuestPasswordDialogListener can reach the activity.
     */
    final ShareActivity activity;

    GuestAccessToggleListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked && (activity.guestPassword == null || activity.guestPassword.length() == 0)) {
            activity.guestAccessCheckBox.setChecked(false);
            AlertDialogUtil.showConfirmationDialog(activity, "Guest password",
                    "You have not configured a password for guest access. " +
                            "Would you like to do that now?",
                    new GuestPasswordDialogListener(this));
        } else {
            Configuration2.setIncludeGuestPwdInShareUrl(isChecked);
            activity.updateShareUrl(false);
        }
    }
}
