/*
 * Loads a targeting profile and a cached advertise from the private "init" preferences, fetches
 * new advertises from the server, and shows the cached one in a dialog. fetchAdvertise skips the
 * request while the last fetch is newer than changePeriod, otherwise a FetchTask stores the result
 * and its time under keys prefixed by appId and calls the listener if one is set. showAdvertise
 * rereads that stored advertise, checks its page and targeting, shows it by type and reports a
 * view; clicks are reported from the dialog. Since keys depend on appId, setAppId must come before
 * fetching or showing for that app.
 */
package com.multiplatform.helper.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseManager {

    Context context;
    /**
     * Prefixes the cache keys "current_ads" and "ads_time", so each app id keeps its own cached
     * advertise and fetch time.
     */
    String appId = "";

    /**
     * The user's targeting profile, sent with every request and compared in matchesConfig; if the
     * stored JSON fails to parse, this default instance stays.
     */
    AdConfig adConfig = new AdConfig();

    AdData advertise = new AdData();
    AdvertiseManager.OnAdvertiseListener listener;
    /**
     * Minutes between fetches; with 0 the check in fetchAdvertise always lets the fetch run unless
     * the clock has moved back.
     */
    int changePeriod = 0;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    public static interface OnAdvertiseListener {
        public void onAdvertiseLoaded(AdData advertise);
    }

    public AdvertiseManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        try {
            Gson g = new Gson();
            // No config is stored until Splash sees a signed-in user; until then the config is
            // blank, which matches every advertise.
            adConfig = g.fromJson(prefs.getString("admanager_config", "{}"), AdConfig.class);
        } catch (Exception e) {
        }

        prefs.getInt("current_order", 1);
        appId = prefs.getString("mpad_app_id", "");

        try {
            Gson g = new Gson();
            // appId must be read first because the key includes it; with nothing cached the string
            // is empty and Gson returns null, which showAdvertise checks for.
            advertise = g.fromJson(prefs.getString(appId + "current_ads", ""), AdData.class);
        } catch (Exception e) {
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
        // commit writes synchronously, so the id is on disk before later reads of the prefixed
        // keys.
        prefsEditor.putString("mpad_app_id", appId).commit();
    }

    public void setConfig(AdConfig adConfig) {
        this.adConfig = adConfig;

        Gson g = new Gson();
        // apply writes in the background; this instance already uses the new config from the
        // field.
        prefsEditor.putString("admanager_config", g.toJson(adConfig)).apply();
    }

    public void setChangePeriod(int minutes) {
        changePeriod = minutes;
    }

    /**
     * Example: changePeriod 30 gives 1,800,000 ms, so a call 10 minutes after the stored time
     * returns without a request; with no stored time the default 0 makes the elapsed time huge and
     * the fetch runs.
     */
    public void fetchAdvertise(String zone, AdvertisePage page) {
        // An advertise fetched less than changePeriod minutes ago is kept.
        if (System.currentTimeMillis() - prefs.getLong(appId + "ads_time", 0) < changePeriod * 60000L)
            return;
        new AdvertiseManager.FetchTask(zone, page).execute();
    }

    /**
     * Reads from preferences, not the field, so it sees what the last FetchTask stored; while a
     * fetch is running the entry is empty and nothing is shown.
     */
    public void showAdvertise(AdvertisePage page) {
        try {
            Gson g = new Gson();
            advertise = g.fromJson(prefs.getString(appId + "current_ads", ""), AdData.class);
        } catch (Exception e) {
        }

        if (advertise == null)
            return;

        // Pages are compared as their number strings, e.g. Explore is "2".
        if (!page.getValue().equals(advertise.page))
            return;

        if (matchesConfig(advertise)) {
            AdDialogManager dialogManager = new AdDialogManager(context, advertise);
            // Captured here so a click reports the advertise that was shown even if the field is
            // later replaced by another fetch.
            final String shownId = advertise.id;
            dialogManager.setListener(new AdDialogManager.AdDialogListener() {
                @Override
                public void onAdClick() {
                    // Clicks are reported with the shown advertise's id as the zone field of the
                    // request.
                    new AdvertiseManager.ClickTask(shownId).execute();
                }

                // Dismiss, countdown end and close need no action here.
                @Override
                public void onDismissed() {

                }

                @Override
                public void onCountdownEnd() {

                }

                @Override
                public void onClose() {

                }
            });


            // Each known type reports a view before showing; horizontal_banner and any other type
            // show nothing and report nothing.
            if (advertise.type.equals(AdvertiseType.fullscreen.getValue())) {
                new AdvertiseManager.ViewTask(advertise.id).execute();
                dialogManager.showFullScreen();
            } else if (advertise.type.equals(AdvertiseType.popup_icon.getValue())) {
                new AdvertiseManager.ViewTask(advertise.id).execute();
                dialogManager.showPopupWithIcon();
            } else if (advertise.type.equals(AdvertiseType.video.getValue())) {
                new AdvertiseManager.ViewTask(advertise.id).execute();
                dialogManager.showVideo();
            } else if (advertise.type.equals(AdvertiseType.popup_image.getValue())) {
                new AdvertiseManager.ViewTask(advertise.id).execute();
                dialogManager.showPopupImage();
            }
        }
    }

    /**
     * Posts the profile, the given id and page to the named API method and returns the raw body,
     * or null on any exception; callers treat null as no response.
     */
    private String postRequest(String apiMethod, String zoneId, AdvertisePage page) {
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();

        final JSONObject jData = new JSONObject();
        try {
            jData.put("application_token", appId);
            jData.put("advertise_id", zoneId);
            jData.put("age", adConfig.age);
            jData.put("gender", adConfig.gender);
            jData.put("country_code", adConfig.countryCode);
            jData.put("education", adConfig.education);
            jData.put("marriage_status", adConfig.marriageStatus);
            jData.put("religion", adConfig.religion);
            jData.put("page", page.getValue());
        } catch (Exception e) {
        }
        // All fields go as one JSON object in a single form field named param, after being passed
        // through TextDecoder.encode (encrypted).
        final String param = TextDecoder.encode(jData.toString());
        formBuilder.add("param", param);
        okhttp3.FormBody formBody = formBuilder.build();

        try {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder request = new okhttp3.Request.Builder();
            // The method name is appended to the base URL, e.g. "get_advertise", "set_view" or
            // "set_click".
            request.url(AppConfig.getBaseUrl() + apiMethod);
            request.addHeader("token", EasyGPS.generateSessionToken());
            request.post(formBody);

            // Runs the call synchronously, so it belongs on a background thread; each task calls
            // it from doInBackground.
            return client.newCall(request.build()).execute().body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each field restricts only when both sides are non-empty; for age, each bound applies only
     * when set. Example: age "25", minAge "18", maxAge "" skips the max check and passes 25 >= 18.
     * A non-numeric age throws NumberFormatException here, which is not caught.
     */
    private boolean matchesConfig(AdData ads) {
        if (!adConfig.age.trim().equals("")) {
            int ageVal = Integer.valueOf(adConfig.age);

            if (!ads.maxAge.trim().equals("")) {
                if (ageVal > Integer.valueOf(ads.maxAge))
                    return false;
            }

            if (!ads.minAge.trim().equals("")) {
                if (ageVal < Integer.valueOf(ads.minAge))
                    return false;
            }
        }

        // Plain case-sensitive equality; a user "US" against an advertise with "" is not
        // restricted.
        if (!adConfig.countryCode.trim().equals("") && !ads.countryCode.trim().equals("")) {
            if (!ads.countryCode.equals(adConfig.countryCode))
                return false;
        }

        if (!adConfig.region.trim().equals("") && !ads.region.trim().equals("")) {
            if (!ads.region.equals(adConfig.region))
                return false;
        }

        if (!adConfig.education.trim().equals("") && !ads.education.trim().equals("")) {
            if (!ads.education.equals(adConfig.education))
                return false;
        }

        if (!adConfig.gender.trim().equals("") && !ads.gender.trim().equals("")) {
            if (!ads.gender.equals(adConfig.gender))
                return false;
        }

        if (!adConfig.marriageStatus.trim().equals("") && !ads.marriageStatus.trim().equals("")) {
            if (!ads.marriageStatus.equals(adConfig.marriageStatus))
                return false;
        }

        if (!adConfig.religion.trim().equals("") && !ads.religion.trim().equals("")) {
            if (!ads.religion.equals(adConfig.religion))
                return false;
        }

        return true;
    }

    private class FetchTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        String adZone = "";
        // 0 = loaded, 1 = no response, 2 = rejected or no advertise, 3 = malformed response
        int resultCode = 0;
        AdvertisePage page = AdvertisePage.HomePage;

        public FetchTask(String adZone, AdvertisePage page) {
            this.adZone = adZone;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the cache before the request so a failed fetch leaves nothing to show;
            // ads_time is left as is, and since it is already older than the period the next call
            // fetches again.
            prefsEditor.putString(appId + "current_ads", "").commit();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postRequest("get_advertise", this.adZone, page);
            if (response == null) {
                resultCode = 1;
                return false;
            }

            // The body is decoded before it is parsed as JSON; an empty result counts as no
            // response.
            response = ResponseParser.decodeText(response);

            if (response == null || response.trim().equals("")) {
                resultCode = 1;
                return false;
            }

            JSONObject jResult = null;
            try {
                jResult = new JSONObject(response);
                // Only the string "true" after trimming counts as success; any other value gives
                // code 2.
                if (jResult.getString("result").trim().equals("true")) {

                } else {
                    resultCode = 2;
                    return false;
                }
            } catch (JSONException e) {
                resultCode = 3;
                return false;
            }

            try {
                // An advertise without an id, or one that fails to build, is stored nowhere and
                // gives code 2 while returning true.
                AdData ads = new AdData(jResult.getJSONObject("advertise"));
                if (ads.id.equals("")) {
                    resultCode = 2;
                    return true;
                }

                advertise = ads;
                // Both writes use commit so the advertise and its fetch time are on disk before
                // onPostExecute runs.
                prefsEditor.putString(appId + "current_ads", new Gson().toJson(advertise)).commit();
                prefsEditor.putLong(appId + "ads_time", System.currentTimeMillis()).commit();
            } catch (Exception e) {
                resultCode = 2;
                return true;
            }

            resultCode = 0;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (resultCode == 0) {
                if (listener != null)
                    listener.onAdvertiseLoaded(advertise);
            }
        }


    }

    /**
     * Reports a view for the given id; the page is fixed to HomePage whatever page showed it, and
     * the result is not used.
     */
    private class ViewTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        String adId = "";

        public ViewTask(String adId) {
            this.adId = adId;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postRequest("set_view", this.adId, AdvertisePage.HomePage);
            if (response == null) {
                return false;
            }

            response = ResponseParser.decodeText(response);

            if (response == null || response.trim().equals("")) {
                return false;
            }

            JSONObject jResult = null;
            try {
                jResult = new JSONObject(response);
                if (jResult.getString("result").trim().equals("true")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }

    }

    /**
     * Reports a click for the given id the same way as ViewTask, also with HomePage as the page.
     */
    private class ClickTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        String adId = "";

        public ClickTask(String adId) {
            this.adId = adId;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postRequest("set_click", this.adId, AdvertisePage.HomePage);
            if (response == null)
                return false;

            response = ResponseParser.decodeText(response);

            if (response == null || response.trim().equals("")) {
                return false;
            }

            JSONObject jResult = null;
            try {
                jResult = new JSONObject(response);
                if (jResult.getString("result").trim().equals("true")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }

    }

}
