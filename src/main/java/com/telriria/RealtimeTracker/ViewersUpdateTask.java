package com.telriria.RealtimeTracker;

// Updates the status text shown in the UI with the current number of viewers.
final class ViewersUpdateTask implements Runnable {
    /**
     * The timestamp is fixed when the task is created, not when it runs, and is checked against
     * viewerCountDeadline.
     */
    ViewersUpdateTask(TrackerCallbacks callbacks, long timestamp) {
        this.callbacks = callbacks;
        this.timestamp = timestamp;
    }

    final TrackerCallbacks callbacks;
    final long timestamp;

    /**
     * A negative viewerCountDeadline means no deadline. Otherwise the text is "Viewers: " with nothing
     * after it.
     */
    public void run() {
        // Show the viewer count only if it's valid and the timestamp is not past the deadline;
        // otherwise show an empty string.
        this.callbacks.showViewerCount(new StringBuilder().append("Viewers: ")
                .append(((StatusController.viewerCount >= 0) && ((StatusController.viewerCountDeadline < 0L) || (this.timestamp <= StatusController.viewerCountDeadline)))
                        ? Integer.valueOf(StatusController.viewerCount) : "")
                .toString());
    }
}
