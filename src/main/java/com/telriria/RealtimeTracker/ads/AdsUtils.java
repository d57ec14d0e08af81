/*
 * Offers warmUp, a static method whose body is empty.
 */
package com.telriria.RealtimeTracker.ads;

public class AdsUtils {

    static final public void warmUp() {
    }
}
