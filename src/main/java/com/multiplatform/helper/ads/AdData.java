/*
 * Holds one advertise as plain strings. The no-argument constructor leaves every field blank, and
 * the JSON constructor copies each snake_case key into its camelCase field. Numeric values arrive
 * as text, so a JSON 30 for max_age is kept as "30".
 */
package com.multiplatform.helper.ads;

import org.json.JSONObject;

/**
 * One in-house advertise from get_advertise: where and how it shows (page, type), whom it targets
 * (blank matches any) and its content. Cached as JSON by AdvertiseManager.
 */
public class AdData {
    /**
     * Every field starts as "", so an object made empty can be trimmed and compared without null
     * checks.
     */
    public String id = "", page = "", type = "";
    public String maxAge = "", minAge = "", countryCode = "", region = "", education = "";
    public String gender = "", marriageStatus = "", religion = "";
    public String title = "", content = "", clickUrl = "", iconUrl = "", fullScreenImageUrl = "";
    public String videoUrl = "", imageUrl1 = "", imageUrl2 = "";
    public String link1ImageUrl = "", link2ImageUrl = "", link3ImageUrl = "", link4ImageUrl = "";
    public String link1Url = "", link2Url = "", link3Url = "", link4Url = "";
    public String countdownSeconds = "";

    public AdData() {
    }

    /**
     * optString gives "" for an absent key and the text form of any other value, so a target the
     * server leaves out stays blank.
     */
    public AdData(JSONObject json) {
        id = json.optString("id");
        page = json.optString("page");
        type = json.optString("type");
        // max_age and min_age bound the targeted age, and either may be blank.
        maxAge = json.optString("max_age");
        minAge = json.optString("min_age");
        countryCode = json.optString("country_code");
        region = json.optString("region");
        education = json.optString("education");
        gender = json.optString("gender");
        marriageStatus = json.optString("marriage_status");
        religion = json.optString("religion");
        title = json.optString("title");
        content = json.optString("content");
        clickUrl = json.optString("click_url");
        iconUrl = json.optString("icon_url");
        fullScreenImageUrl = json.optString("full_screen_image_url");
        videoUrl = json.optString("video_url");
        imageUrl1 = json.optString("image_url1");
        imageUrl2 = json.optString("image_url2");
        link1ImageUrl = json.optString("link1_image_url");
        link2ImageUrl = json.optString("link2_image_url");
        link3ImageUrl = json.optString("link3_image_url");
        link4ImageUrl = json.optString("link4_image_url");
        link1Url = json.optString("link1_url");
        link2Url = json.optString("link2_url");
        link3Url = json.optString("link3_url");
        link4Url = json.optString("link4_url");
        // countdown_seconds is read as text too, so a JSON number 5 becomes "5".
        countdownSeconds = json.optString("countdown_seconds");
    }
}
