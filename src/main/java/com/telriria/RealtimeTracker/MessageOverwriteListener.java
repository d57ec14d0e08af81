/*
 * On a YES answer, saves through the owner's activity under the existing name, at the stored index
 * in the list MessageNameCallback loaded. Any other answer leaves the stored messages unchanged.
 */
package com.telriria.RealtimeTracker;

import java.util.List;

class MessageOverwriteListener implements ConfirmationCallback {

    private final MessageNameCallback owner;
    private final List messages;
    private final String name;
    private final int index;

    MessageOverwriteListener(MessageNameCallback owner, List messages,
                             String name, int index) {
        this.owner = owner;
        this.messages = messages;
        this.name = name;
        this.index = index;
    }

    @Override
    public void onAnswer(ConfirmAnswer answer) {
        if (answer == ConfirmAnswer.YES)
            owner.activity.saveMessage(messages, name, index);
    }
}
