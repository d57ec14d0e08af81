/*
 * Carries out a confirmed deletion of a saved message by name. It removes the name from the
 * activity's savedMessageNames and from the owner's name list. It then removes the first message
 * with that name and writes the remaining list to Configuration2.
 */
package com.telriria.RealtimeTracker;

import java.util.Iterator;

class MessageDeleteConfirmListener implements ConfirmationCallback {

    private final MessageDeleteRequestListener owner;
    private final String name;

    MessageDeleteConfirmListener(MessageDeleteRequestListener owner,
                                 String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onAnswer(ConfirmAnswer answer) {
        if (answer == ConfirmAnswer.YES) {
            owner.activity.savedMessageNames.remove(name);
            owner.names.remove(name);

            Iterator iterator = owner.messages.iterator();
            while (iterator.hasNext()) {
                SavedMessage msg = (SavedMessage) iterator.next();
                if (msg.name.equals(name)) {
                    // Leaving the loop at once is needed: advancing the iterator after removing
                    // through the list would throw ConcurrentModificationException.
                    owner.messages.remove(msg);
                    break;
                }
            }
            Configuration2.saveShareUrlMessages(owner.messages);

            if (owner.messages.size() == 0)
                owner.dialog.dismiss();
        }
    }
}
