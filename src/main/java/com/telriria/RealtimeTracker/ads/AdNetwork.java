/*
 * Names ad networks with distinct power-of-two flags; fromFlag needs an exact match, so a combined
 * value like 9 returns defaultValue.
 */
package com.telriria.RealtimeTracker.ads;

public enum AdNetwork {

    Admob(1),
    None(4),
    Mobfox(8),
    Mopub(16),
    Smaato(32),
    AppBrain(64);

    final private int flag;

    AdNetwork(final int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public static AdNetwork fromFlag(int value, AdNetwork defaultValue) {
        for (AdNetwork v : values()) {
            if (v.flag == value) {
                return v;
            }
        }
        return defaultValue;
    }

}
