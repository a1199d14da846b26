/*
 * Wraps EasyGPS's default decrypt and encrypt calls so that a failure returns the input string
 * unchanged instead of throwing.
 */
package com.multiplatform.helper;

public class TextDecoder {
    public static String decode(String str) {
        try {
            return EasyGPS.decryptWithDefaults(str);
        } catch (Exception e) {
            return str;
        }
    }

    public static String encode(String str) {
        try {
            return EasyGPS.encryptWithDefaults(str);
        } catch (Exception e) {
            return str;
        }
    }
}
