/*
 * Skin tones coded 1–8 in declaration order, from light first to black last. Each keeps its
 * integer code and that code rendered as decimal text.
 */
package com.multiplatform.enums;

public enum SkinType {
    light(1),
    fair(2),
    medium(3),
    olive(4),
    tan(5),
    brown(6),
    dark_brown(7),
    black(8);

    private final int value;
    private final String stringValue;

    private SkinType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private SkinType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
