/*
 * Presence states coded 1–4, from online to offline, each carrying its integer code and that
 * code's decimal text.
 */
package com.multiplatform.enums;

public enum OnlineState {
    online(1),
    busy(2),
    away(3),
    offline(4);

    private final int value;
    private final String stringValue;

    private OnlineState(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private OnlineState(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
