/*
 * Mutable result holder with public fields. The code that applies configuration changes fills it
 * in.
 */
package com.telriria.RealtimeTracker;

/**
 * Outcome of Configuration2.fromJson: how many settings changed, and "invalid_parameter" when a
 * value was refused (null otherwise).
 */
public class ConfigChangeResult {

    public int changeCount;
    public String errorMessage;
}
