/*
 * Advertise display kinds, each mapped to a number string compared with the stored advertise's
 * type field.
 */
package com.multiplatform.helper.ads;

public enum AdvertiseType {
    horizontal_banner(1),
    popup_icon(2),
    popup_image(3),
    fullscreen(4),
    video(5),
    ;

    private final String value;

    AdvertiseType(int value) {
        this.value = value + "";
    }

    public String getValue() {
        return value;
    }

}
