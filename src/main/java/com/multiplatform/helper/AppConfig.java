/*
 * Holds app-wide static settings: service and thumbnail base URLs, a store address, client id, API
 * token, an enabled switch and the advertise period. Only the chat address is kept in the "init"
 * shared preferences, which LoginRedirector.logout clears.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

    public static String appName = "Tikotak";

    public static String baseUrl = "https://api-host.example/panel/api/";
    private static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.multiplatform.cheshmak";
    public static String clientId = "YOUR_CLIENT_ID";
    public static boolean enabled = true;
    public static String apiToken = "YOUR_API_TOKEN";
    public static String thumbsBaseUrl = "https://api-host.example/panel/photos/shares/thumbs/";
    // Minutes a fetched in-house advertise is kept before the next fetch replaces it.
    public static int AdChengePeriod = 60;

    /**
     * Falls back to an empty string until setChatUrl has stored a value.
     */
    public static String getChatUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit();
        return prefs.getString("chat_url", "");
    }

    public static String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * apply() writes to disk later, but the in-memory value is visible to getChatUrl at once.
     */
    public static void setChatUrl(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit().putString("chat_url", url).apply();
    }
}
