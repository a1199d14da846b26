/*
 * Religion options coded 1–6 in declaration order, with other last. Each holds its integer code
 * and the decimal text of that code.
 */
package com.multiplatform.enums;

public enum ReligionType {
    islam(1),
    christianity(2),
    judaism(3),
    hinduism(4),
    buddhism(5),
    other(6);

    private final int value;
    private final String stringValue;

    private ReligionType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private ReligionType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
