package com.multiplatform.helper.ads;

/**
 * The signed-in user's attributes that in-house advertises are targeted by; blank matches any.
 */
public class AdConfig {
    public String age = "";
    public String gender = "";
    public String countryCode = "";
    public String device = "";
    public String education = "";
    public String marriageStatus = "";
    public String religion = "";
    public String region = "";
}
