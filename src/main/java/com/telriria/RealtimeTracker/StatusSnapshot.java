package com.telriria.RealtimeTracker;

/**
 * Plain holder of four public fields with no behaviour.
 */
public class StatusSnapshot {

    public int mode;
    public int level;
    public int state;
    public Object value;

}
