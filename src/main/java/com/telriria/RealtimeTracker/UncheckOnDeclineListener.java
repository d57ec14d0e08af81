/*
 * Runs the given action on a YES answer; any other answer unticks the checkbox of the owning
 * InverseRegionListener instead.
 */
package com.telriria.RealtimeTracker;

class UncheckOnDeclineListener implements ConfirmationCallback {
    final InverseRegionListener owner;
    final Runnable onConfirm;

    UncheckOnDeclineListener(InverseRegionListener owner, Runnable onConfirm) {
        this.owner = owner;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onAnswer(ConfirmAnswer confirmAnswer) {
        if (confirmAnswer != ConfirmAnswer.YES) {
            this.owner.checkBox.setChecked(false);
        } else {
            this.onConfirm.run();
        }
    }
}
