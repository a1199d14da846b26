/*
 * Hair colours numbered 1–7 in declaration order. Each keeps its integer code and that code as
 * decimal text, for callers that need a string.
 */
package com.multiplatform.enums;

public enum HairType {
    brown(1),
    blond(2),
    black(3),
    auburn(4),
    red(5),
    gray(6),
    white(7);

    private final int value;
    private final String stringValue;

    private HairType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private HairType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
