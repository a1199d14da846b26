/*
 * Pages an advertise can target, each carrying its number as a string for requests and matching.
 */
package com.multiplatform.helper.ads;

public enum AdvertisePage {
    HomePage(1),
    Explore(2),
    Conversation(3),
    Radar(4),
    ;

    private final String value;

    AdvertisePage(int value) {
        this.value = value + "";
    }

    public String getValue() {
        return value;
    }

}
