package com.multiplatform.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

/**
 * A user as the server sends it. The signed-in user is kept as JSON in the "init" preferences,
 * so a logout that clears them forgets the user too. Strings start as "" so callers can trim and
 * compare a fresh object; the ad and bitmap fields are transient and never stored.
 */
public class UserObject {
    public String id = "", user_id = "", mobile = "", state = "", password = "", email = "", username = "";
    public String first_name = "", last_name = "", birthday = "", age = "", device = "", full_name = "";
    public String telegram = "", twitter = "", instagram = "", linkedin = "", facebok = "", youtube = "";
    public String website = "", gmail = "", whatsapp = "", image = "", image_selfie = "";
    public String image1 = "", image2 = "", image3 = "", image4 = "", image5 = "";
    public String image6 = "", image7 = "", image8 = "", image9 = "", image10 = "";
    public String gender = "", education = "", color_skin = "", color_eyes = "", color_hair = "";
    public String weight = "", height = "", job = "", marriage_status = "", status = "", about = "";
    public String religion = "", latitude = "", longitude = "", discoverable = "", private_account = "";
    public String user_favorite = "", country_code = "", is_verified = "", token = "", chpass = "";
    public String chatid = "", chlogin = "", recover_conversation = "", date = "", vip_type = "";
    public CountryObject country = new CountryObject();
    public boolean can_change_gender = false;
    public boolean is_ads = false;
    public boolean loaded_ads = false;
    public transient NativeAd native_ads;
    public transient Bitmap user_bitmap;

    /**
     * The stored signed-in user; the older version's record while only that is stored (it becomes
     * the user once change_wp_id answers); null when none is stored.
     */
    public static UserObject get_current_user(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        return new Gson().fromJson(prefs.getString("user", prefs.getString("wp_user", "")), UserObject.class);
    }

    /**
     * The user kept by the older WordPress-based version ("wp_user"); an empty user when there is
     * none.
     */
    public static UserObject get_current_wp_user(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        UserObject user = null;
        try {
            user = new Gson().fromJson(prefs.getString("wp_user", ""), UserObject.class);
        } catch (Exception ignored) {
        }
        return user != null ? user : new UserObject();
    }

    /**
     * Stores the user, replacing any older WordPress-based record, so change_wp_id runs once.
     */
    public static void set_current_user(Context context, UserObject user) {
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit().putString("user", new Gson().toJson(user)).remove("wp_user").commit();
    }

    /**
     * The server sends absent values as null or "null"; both become "".
     */
    public String clean_null(String str) {
        if (str == null || str.trim().equals("null"))
            return "";
        return str;
    }
}
