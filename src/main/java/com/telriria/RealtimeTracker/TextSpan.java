package com.telriria.RealtimeTracker;

/**
 * A span to set on a text: the span object, its start and end and its flags.
 */
public class TextSpan {

    public int start;
    public int end;
    public int flags;
    public Object span;

}
