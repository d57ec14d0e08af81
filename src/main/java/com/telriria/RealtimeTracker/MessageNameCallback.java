/*
 * Handles a name typed for saving a message. The trimmed name is looked up in the stored message
 * list. If a message already has it, the user is asked to overwrite it through
 * MessageOverwriteListener, which is given that index. Otherwise the activity saves with index -1.
 * A blank name only shows a toast, and null does nothing.
 */
package com.telriria.RealtimeTracker;

import android.widget.Toast;

import java.util.List;

class MessageNameCallback implements TextInputCallback {

    final ShareActivity activity;

    MessageNameCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextSubmitted(String text) {
        if (text != null && text.trim().length() != 0) {
            String name = text.trim();
            List messages = Configuration2
                    .loadShareUrlMessages();

            int pos = -1;
            for (int i = 0; i < messages.size(); ++i) {
                SavedMessage msg = (SavedMessage) messages
                        .get(i);

                if (msg.name != null && msg.name.equals(name)) {
                    pos = i;
                    break;
                }
            }

            if (pos != -1) {
                // The prompt shows the text as typed, while the lookup and the save use the
                // trimmed name.
                AlertDialogUtil.showConfirmationDialog(
                        activity,
                        "Name already exists",
                        "Would you like to overwrite message '"
                                + text
                                + "'?",
                        new MessageOverwriteListener(this,
                                messages, name, pos));
            } else {
                activity.saveMessage(messages, name, pos);
            }
        } else if (text != null && text.trim().length() == 0) {
            Toast.makeText(activity, "Empty names are not allowed.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
