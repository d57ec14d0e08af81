/*
 * Wake lock level applyWakeState wants: none, CPU kept awake, or screen on.
 */
package com.telriria.RealtimeTracker;

enum WakeLockState {NONE,CPU_ON,SCREEN_ON}
