/*
 * Actions one user takes on another, coded 1–10. Undo actions such as unfavorite, unmatch and
 * unblock have their own codes rather than reusing the originals.
 */
package com.multiplatform.enums;

public enum UserActionType {
    like(1),
    dislike(2),
    pass(3),
    block(4),
    match(5),
    favorite(6),
    report(7),
    unfavorite(8),
    unmatch(9),
    unblock(10);

    private final int value;
    private final String stringValue;

    private UserActionType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private UserActionType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
