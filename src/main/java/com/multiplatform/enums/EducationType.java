/*
 * Education levels with integer codes 0–9, a reverse lookup from code to constant, and a display
 * label read from app string resources. The static map is filled once at class load, and
 * valueOf(int) reads it.
 */
package com.multiplatform.enums;

import com.multiplatform.cheshmak.AppDef;
import com.multiplatform.cheshmak.R;

import java.util.HashMap;
import java.util.Map;

public enum EducationType {
    none(0),
    bachelor(1),
    master(2),
    doctoral(3),
    professional(4),
    student(5),
    high_school(6),
    high_school_diploma(7),
    some_college(8),
    associate_degree(9);

    /**
     * Raw map keyed by the boxed int code. The static block below fills it, and that block runs
     * only after every constant exists.
     */
    private static Map map = new HashMap<>();

    private final int value;
    private final String stringValue;

    private EducationType(final int newValue) {
        value = newValue;
        stringValue = newValue + "";
    }

    static {
        for (EducationType educationType : EducationType.values()) {
            map.put(educationType.value, educationType);
        }
    }

    /**
     * Overloads the generated valueOf(String). An unknown code such as 10 gets null from the map,
     * so callers must check the result.
     */
    public static EducationType valueOf(int educationType) {
        return (EducationType) map.get(educationType);
    }

    public int getValue() {
        return value;
    }

    public String getValueName() {
        String res = "";

        // Resource numbering does not follow the codes: bachelor (1) reads education_type6, while
        // student (5) reads education_type1. Code 0 shows a dash, and a code outside 0–9 would
        // fall back to its digits.
        if (value == 0)
            res = "-";
        else if (value == 1)
            res = AppDef.getInstance().getString(R.string.education_type6);
        else if (value == 2)
            res = AppDef.getInstance().getString(R.string.education_type7);
        else if (value == 3)
            res = AppDef.getInstance().getString(R.string.education_type8);
        else if (value == 4)
            res = AppDef.getInstance().getString(R.string.education_type9);
        else if (value == 5)
            res = AppDef.getInstance().getString(R.string.education_type1);
        else if (value == 6)
            res = AppDef.getInstance().getString(R.string.education_type2);
        else if (value == 7)
            res = AppDef.getInstance().getString(R.string.education_type3);
        else if (value == 8)
            res = AppDef.getInstance().getString(R.string.education_type4);
        else if (value == 9)
            res = AppDef.getInstance().getString(R.string.education_type5);
        else res = stringValue;

        return res;
    }

    public String getValueStr() {
        return stringValue;
    }

    private EducationType(final String newValue) {
        value = Integer.valueOf(newValue);
        stringValue = newValue + "";
    }
}
