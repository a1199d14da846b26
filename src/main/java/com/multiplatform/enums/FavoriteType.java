/*
 * Favourite categories coded 1–3, with a static map from code to constant so that numbers read
 * from elsewhere can be turned back into the enum.
 */
package com.multiplatform.enums;

import java.util.HashMap;
import java.util.Map;

public enum FavoriteType {
    chat(1),
    dating(2),
    friendship(3);

    private static Map map = new HashMap<>();

    private final int value;
    private final String stringValue;

    private FavoriteType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    static {
        for (FavoriteType favoriteType : FavoriteType.values()) {
            map.put(favoriteType.value, favoriteType);
        }
    }

    /**
     * Returns null for any code that is not declared, such as 0 or 4, where the generated
     * valueOf(String) would throw.
     */
    public static FavoriteType valueOf(int favoriteType) {
        return (FavoriteType) map.get(favoriteType);
    }

    public int getValue() {
        return value;
    }

    public String getValueStr() {
        return stringValue;
    }

    private FavoriteType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
