/*
 * Sign-up methods coded 1–4, email first and then three social providers. Each constant holds its
 * integer code and the same code as a string.
 */
package com.multiplatform.enums;

public enum RegisterType {
    email(1),
    social_facebook(2),
    social_google(3),
    social_apple(4);

    private final int value;
    private final String stringValue;

    private RegisterType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private RegisterType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
