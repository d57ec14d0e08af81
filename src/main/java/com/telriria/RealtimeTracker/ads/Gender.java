/*
 * Gender codes 0–2; fromValue does a linear search, so 1 gives MALE and an unknown code like 7
 * returns defaultValue.
 */
package com.telriria.RealtimeTracker.ads;

public enum Gender {
    FEMALE(0),
	MALE(1),
	OTHER(2);

    private int value;

    private Gender(int value) {
        this.value = value;
    }

    public static Gender fromValue(int value, Gender defaultValue) {
        for (Gender v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return defaultValue;
    }
}
