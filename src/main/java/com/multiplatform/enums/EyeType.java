/*
 * Eye colours numbered 1–7 in declaration order. Each carries its integer code and the same code
 * as text, for requests or storage.
 */
package com.multiplatform.enums;

public enum EyeType {
    black(1),
    blue(2),
    brown(3),
    gray(4),
    green(5),
    hazel(6),
    violet(7);

    private final int value;
    private final String stringValue;

    private EyeType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private EyeType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
