/*
 * Track filter choices with their display labels, in the order spinner positions map onto.
 */
package com.telriria.RealtimeTracker;

enum TrackFilter {
    Trackoffset("Maximum track length"),
    Timeoffset("Maximum track age"),
    AbsoluteDate("Minimum track start time"),
    NoFilter("No Filter");

    String label;
    TrackFilter(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
