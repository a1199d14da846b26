/*
 * Server error codes as integers with their decimal text. The codes are not contiguous (2, 3, then
 * 6–10), and there is no reverse lookup, so turning a received number back into a constant means
 * scanning values().
 */
package com.multiplatform.enums;

public enum ErrorType {
    no_item(2),
    program_error(3),
    error_valid_email(6),
    user_not_exist(7),
    user_deactived(8),
    user_deleted(9),
    user_exist(10);

    private final int value;
    private final String stringValue;

    private ErrorType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private ErrorType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
