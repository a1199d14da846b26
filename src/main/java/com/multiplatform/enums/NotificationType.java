/*
 * Notification kinds with integer codes and their decimal text. Local is declared before open_app
 * but carries 15, so ordinal order differs from code order, and ordinals must not stand in for
 * codes.
 */
package com.multiplatform.enums;

public enum NotificationType {
    match(1),
    like(2),
    logout(3),
    notification(4),
    chat(5),
    local(15),
    open_app(6);

    private final int value;
    private final String stringValue;

    private NotificationType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private NotificationType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
