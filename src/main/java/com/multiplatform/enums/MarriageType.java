/*
 * Relationship statuses coded 1–4. Each holds its integer code and the code's decimal text, and
 * there is no reverse lookup from number to constant.
 */
package com.multiplatform.enums;

public enum MarriageType {
    single(1),
    in_rel(2),
    married(3),
    seprated(4);

    private final int value;
    private final String stringValue;

    private MarriageType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private MarriageType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
