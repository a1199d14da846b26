/*
 * Account states coded 1–4, from Active to Deleted. Each holds its integer code and that code's
 * decimal text, for comparison with stored values.
 */
package com.multiplatform.enums;

public enum UserState {
    Active(1),
    Deactive(2),
    DeactiveNow(3),
    Deleted(4);

    private final int value;
    private final String stringValue;

    private UserState(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private UserState(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
