/*
 * Gender options coded 1–4. A code-to-constant map is built at class load, and only male and
 * female take their display label from app string resources.
 */
package com.multiplatform.enums;

import com.multiplatform.cheshmak.AppDef;
import com.multiplatform.cheshmak.R;

import java.util.HashMap;
import java.util.Map;

public enum GenderTypes {
    male(1),
    female(2),
    unspecified(3),
    other(4);

    private static Map map = new HashMap<>();

    private final int value;
    private final String stringValue;

    private GenderTypes(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    static {
        for (GenderTypes genderTypes : GenderTypes.values()) {
            map.put(genderTypes.value, genderTypes);
        }
    }

    /**
     * Looks the code up in the map; codes outside 1–4 give null.
     */
    public static GenderTypes valueOf(int genderTypes) {
        return (GenderTypes) map.get(genderTypes);
    }

    public int getValue() {
        return value;
    }

    public String getValueName() {
        String res = "";

        // Only male (1) and female (2) get a localized label. Unspecified (3) and other (4) return
        // an empty string, and neither the 0 branch nor the final fallback matches a declared
        // constant.
        if (value == 0)
            res = "";
        else if (value == 1)
            res = AppDef.getInstance().getString(R.string.male);
        else if (value == 2)
            res = AppDef.getInstance().getString(R.string.female);
        else if (value == 3)
            res = "";
        else if (value == 4)
            res = "";
        else res = stringValue;

        return res;
    }

    public String getValueStr() {
        return stringValue;
    }

    private GenderTypes(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
