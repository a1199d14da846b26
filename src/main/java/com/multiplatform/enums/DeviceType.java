/*
 * Maps each device kind to a fixed integer code and keeps that code's decimal text, so either form
 * can be sent or stored; Ios, for example, yields 2 and "2".
 */
package com.multiplatform.enums;

public enum DeviceType {
    Android(1),
    Ios(2),
    Other(3);

    private final int value;
    private final String stringValue;

    private DeviceType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private DeviceType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
