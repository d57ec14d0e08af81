/*
 * Shows a server notification after ServerMessageHandler posts it with a delay. A positive message
 * id is stored as the latest news id. With an upgrade app id, a confirmation dialog is shown and
 * MarketLinkListener opens the store page; otherwise a plain message dialog is shown.
 */
package com.telriria.RealtimeTracker;

class DelayedMessageRunnable implements Runnable {
    final ServerMessageHandler handler;
    final int messageId;
    final String upgradeAppId;
    final Object message;

    DelayedMessageRunnable(ServerMessageHandler handler, int messageId, String upgradeAppId, Object message) {
        this.handler = handler;
        this.messageId = messageId;
        this.upgradeAppId = upgradeAppId;
        this.message = message;
    }

    @Override
    public void run() {
        // Any exception, such as one from a message that is not a String, is dropped without
        // logging.
        try {
            if (this.messageId > 0) {
                Configuration2.setNewsId(this.messageId);
            }
            if (this.upgradeAppId != null) {
                AlertDialogUtil.showConfirmationDialog(this.handler.mapActivity, "Notification", (String) this.message, new MarketLinkListener(this));
            } else {
                AlertDialogUtil.showMessageDialog(this.handler.mapActivity, "Notification", (String) this.message, new MessageAcknowledgeCallback(this));
            }
        } catch (Exception e) {
        }
    }
}
