/*
 * Answers a removal request for a saved message name by asking for confirmation. Its fields are
 * package-visible because MessageDeleteConfirmListener uses them on YES to update the name list,
 * the message list and the dialog.
 */
package com.telriria.RealtimeTracker;

import android.app.Dialog;

import java.util.List;

class MessageDeleteRequestListener implements ContactRemovedListener {

    final ShareActivity activity;
    final List names;
    final List messages;
    final Dialog dialog;

    MessageDeleteRequestListener(ShareActivity activity, List names,
                                 List messages, Dialog dialog) {
        this.activity = activity;
        this.names = names;
        this.messages = messages;
        this.dialog = dialog;
    }

    @Override
    public void onContactRemoved(String name) {
        AlertDialogUtil.showConfirmationDialog(activity,
                "Delete message", "Would you like to delete message " + name
                        + "?",
                new MessageDeleteConfirmListener(this, name));
    }
}
