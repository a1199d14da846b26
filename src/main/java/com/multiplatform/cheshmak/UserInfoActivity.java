/*
 * Shows another user's profile as loaded from the server and lets the current user like, dislike,
 * favorite, report, wink at, or send a one-off message to that user. onCreate parses the user
 * passed in the "data" extra, logs in the chat helper and starts LoadUserInfoTask. On success,
 * showUserInfo fills the views and wires the buttons. Every server call goes through postRequest
 * inside a background task whose onPostExecute switches on an integer resultCode: 0 success, 1 no
 * or empty response, 2 refused by the server, 3 unparseable reply, 5 match. Star-delimited id
 * lists and reload flags in the "init" SharedPreferences connect this screen with later visits and
 * other screens.
 */
package com.multiplatform.cheshmak;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import cn.iwgang.countdownview.CountdownView;

import co.tinode.tinodesdk.model.Drafty;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.multiplatform.cheshmak.chat.MessageActivity;
import com.multiplatform.enums.EducationType;
import com.multiplatform.enums.FavoriteType;
import com.multiplatform.enums.GenderTypes;
import com.multiplatform.enums.UserActionType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.CircleImageView;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.ShareTask;
import com.multiplatform.helper.chat.ChatHelper;
import com.multiplatform.model.CountryObject;
import com.multiplatform.model.UserObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tanapruk.reversegeocode.GeocodeListBuilder;

import app.list.adapter.ReportTypeAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for a single user. Most fields are shared between the UI callbacks, the
 * background tasks' onPreExecute/onPostExecute and the ad callbacks, so they are touched only from
 * those callbacks and never from doInBackground, except through postRequest and the preference
 * editor.
 */
public class UserInfoActivity extends SessionActivity {
    /**
     * Non-blank image URLs of the viewed user in slot order, rebuilt on every showUserInfo call.
     * Clicks on the main image cycle through this list using imageIndex.
     */
    LinkedList<String> imageUrls;
    ReportTypeAdapter reportAdapter;
    ListView reportListView;
    Context context;
    /**
     * Kept as fields so that background tasks and ad callbacks can dismiss them later. Each one
     * stays null until its show method has run at least once, which is why every dismiss is
     * null-checked.
     */
    Dialog instantDialog, reportDialog, matchDialog;

    /**
     * Views inside the instant dialog. showInstantDialog reassigns them each time it inflates a
     * new dialog, so the tasks always update the most recently opened one.
     */
    View sendLoadingView, reportLoadingView, winkLoadingView;
    View rewardWinkButton, rewardInstantButton, sendButton;
    View instantRewardLoadingView, winkRewardLoadingView;

    TextView instantTextView, winkTextView, errorTextView;
    CountdownView winkCountdown, instantCountdown;
    RewardedAd rewardedAd;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    CircleImageView image1View, image2View, image3View, image4View, image5View;
    ImageView mainImageView;
    AppCompatTextView nameTextView, genderTextView, infoTextView, countryTextView, livingInTextView, statusTextView, descTextView;
    UserObject user, currentUser;
    /**
     * Action type strings for this user pair: those returned by get_user_info, plus "match"
     * appended locally after a match. Entries are only ever appended, never removed.
     */
    JSONArray userActions = new JSONArray();
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Position in imageUrls of the image currently in the main view. The main-image click handler
     * advances it and wraps it to 0.
     */
    int imageIndex = 0;
    /**
     * Re-entry guards and state flags. actionInProgress blocks a second like/dislike.
     * sendInProgress is shared by SendWinkTask and SendInstantTask, so only one send runs at a
     * time. loadingUser blocks overlapping reloads. matched makes back navigation return a match
     * result.
     */
    boolean actionInProgress = false, showExtraImages = true , favoriteInProgress = false , sendInProgress = false , reportInProgress = false ,
    loadingUser = false , matched = false , adsInitialized = false;
    LinkedList<String> reportTypes;
    /**
     * reportTitle is read by postRequest on every request, so it must be set before ReportTask
     * starts. apiUrl is the base that postRequest appends the method name to. shareText is built
     * in showUserInfo and used by the share button.
     */
    String reportTitle = "" , apiUrl = "" , shareText = "";
    ChatHelper chatManager;

    /**
     * Country derived from the user's coordinates in showUserInfo. It keeps the empty default when
     * reverse geocoding fails.
     */
    CountryObject countryInfo = new CountryObject();
    /**
     * Read from the "admob" preference in onCreate (default true). Rate-limited sends show the
     * reward-ad buttons only when this is true.
     */
    boolean admobEnabled = true;

    /**
     * Starts the Mobile Ads SDK asynchronously. The listener only records completion in
     * adsInitialized.
     */
    public void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adsInitialized = true;
            }
        });
    }
    /**
     * Clears the spinner now, and again through post. The posted call is queued behind any
     * setRefreshing(true) that showLoading posted earlier, so the spinner ends up off even if that
     * earlier post has not run yet.
     */
    public void stopRefreshing() {
        swipyRefreshLayout.setRefreshing(false);
        swipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipyRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Maps upper-case ISO 3166 alpha-3 codes to Locales, for example "DEU" to the Locale whose
     * country is "DE". Filled by loadCountryCodes in onCreate.
     */
    private Map<String, Locale> countryCodeMap;

    /**
     * True while a rewarded ad is loading or about to be shown. It makes extra taps on either
     * reward button return early.
     */
    boolean rewardLoading = false;

    /**
     * Builds countryCodeMap from every two-letter code the JVM knows. Each one is wrapped in a
     * language-less Locale so getISO3Country can supply the three-letter key. Must run before
     * toIso2Code.
     */
    public void loadCountryCodes() {
        String[] countryCodes = Locale.getISOCountries();
        countryCodeMap = new HashMap<>(countryCodes.length);
        for (String code : countryCodes) {
            Locale locale = new Locale("", code);
            String iso3Code = locale.getISO3Country().toUpperCase();
            countryCodeMap.put(iso3Code, locale);
        }
    }
    /**
     * Converts an alpha-3 code back to alpha-2 through countryCodeMap. For a code not in the map,
     * get returns null and getCountry throws a NullPointerException; the only caller, in
     * showUserInfo, catches it and hides the second flag.
     */
    public String toIso2Code(String iso3Code) {
        Locale target = countryCodeMap.get(iso3Code);
        return target.getCountry();
    }
    /**
     * Blocking POST shared by all tasks, so it is called only from doInBackground. It packs the
     * fixed set of keys, including this screen's chat id and reportTitle even when the method
     * ignores them, into JSON, passes it through TextDecoder.encode as the single form field
     * "param", and sends it to apiUrl plus the method name. It returns the raw body, or null on
     * any exception.
     */
    public String postRequest(String method , UserActionType actionType , String secondUserId , boolean isWink){
        FormBody.Builder builder = new FormBody.Builder();
        JSONObject json = new JSONObject();
        try{
            json.put("user_id", currentUser.user_id);
            json.put("chatid", user.chatid);
            json.put("second_user_id", secondUserId);
            json.put("action_id", actionType.getValueStr());
            json.put("is_wink", isWink);
            json.put("report_title", reportTitle);
        }catch (Exception e){}
        builder.add("param" , TextDecoder.encode(json.toString()));
        FormBody requestBody = builder.build();
        try{
            OkHttpClient client = new OkHttpClient();
            Request.Builder rb = new Request.Builder();
            rb.url(apiUrl + method);
            // Every request carries a session token in the "token" header, generated fresh per
            // call.
            rb.addHeader("token" , EasyGPS.generateSessionToken());
            rb.post(requestBody);
            Request req = rb.build();
            // execute runs synchronously on the calling thread. Any network error, or a null body,
            // ends in the catch and becomes a null return, which callers map to resultCode 1.
            return client.newCall(req).execute().body().string();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Loads a rewarded ad and shows it as soon as it loads. When the reward is earned, it posts
     * the message straight into the chat topic without a server send call. isWink selects which
     * loading view to toggle. message is the text passed to Drafty.parse and sendDraft. Each
     * failure path shows a toast, clears rewardLoading and hides the matching spinner, so the user
     * can try again.
     */
    public void showRewardAd(boolean isWink , String message){
        if(rewardLoading)
            return;
        rewardLoading = true;

        // Only the spinner of the button that was tapped is shown; the same isWink test picks
        // which one to hide later.
        if(isWink)
            winkRewardLoadingView.setVisibility(View.VISIBLE);
        else
            instantRewardLoadingView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from string resources. The callbacks below run asynchronously,
        // after this method returns.
        RewardedAd.load(this, getString(R.string.admob_unit_id_reward), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                rewardLoading = false;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        AppHelper.showToast(getString(R.string.error_load_ads) , "red" , context);
                        rewardLoading = false;
                        if(isWink)
                            winkRewardLoadingView.setVisibility(View.GONE);
                        else
                            instantRewardLoadingView.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The shown ad object is dropped once it is displayed, so the field never
                        // holds an ad that has already been shown.
                        rewardedAd = null;
                        rewardLoading = false;
                        if(isWink)
                            winkRewardLoadingView.setVisibility(View.GONE);
                        else
                            instantRewardLoadingView.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }
                });
                // The field was just assigned from ad, so the show call runs on every successful
                // load.
                if (rewardedAd != null) {
                    rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // The reward amount and type are only logged. Any earned reward
                            // triggers the same send.
                            int rewardAmount = rewardItem.getAmount();
                            Log.d("sssssssssss" , "The user earned the reward." + rewardItem.getType());
                            Log.d("sssssssssss" , "The user earned the reward." + rewardAmount);
                            if(isWink)
                                AppHelper.showToast(getString(R.string.wink_send_successful) , "green" , context);
                            else
                                AppHelper.showToast(getString(R.string.short_send_successful) , "green" , context);
                            // Sends the message into the user's chat topic, the same way
                            // SendWinkTask and SendInstantTask do after a server success.
                            chatManager.sendDraft(Drafty.parse(message), user.chatid, context);
                            // Appends "*" + user.id + "*" to the star-delimited list of users
                            // already contacted. apply writes it asynchronously.
                            prefsEditor.putString("wink_instant_user_ids",  preferences.getString("wink_instant_user_ids" , "") + "*" + user.id + "*").apply();
                            try{
                                // Archives the topic 500 ms after sending, matching the send
                                // tasks. new Handler() binds to the current thread's Looper, and
                                // the empty catch swallows the exception thrown when that thread
                                // has none.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatManager.archiveTopic(user.chatid , true);
                                    }
                                }, 500);
                            }catch (Exception e)
                            {}

                            if(instantDialog != null)
                                instantDialog.dismiss();
                        }
                    });
                }
            }
            // No ad could be loaded, so nothing is sent. The guard is released so the button can
            // be tapped again.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                AppHelper.showToast(getString(R.string.error_load_ads) , "red" , context);
                rewardLoading = false;
                if(isWink)
                    winkRewardLoadingView.setVisibility(View.GONE);
                else
                    instantRewardLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the profile from the user field and (re)binds every button. It runs after each
     * successful load and again after a match. setOnClickListener replaces any earlier listener,
     * so repeated calls do not stack handlers.
     */
    public void showUserInfo(){
        // These containers were hidden by LoadUserInfoTask.onPreExecute and become visible only
        // once the data is there.
        findViewById(R.id.report_container).setVisibility(View.VISIBLE);
        findViewById(R.id.data_container).setVisibility(View.VISIBLE);
        findViewById(R.id.status_about_cnt).setVisibility(View.VISIBLE);
        findViewById(R.id.actions_container).setVisibility(View.VISIBLE);

        // A fresh list, so a reload or a post-match refresh does not duplicate URLs.
        imageUrls = new LinkedList<>();

        // Every non-null slot is loaded into its thumbnail, even blank ones; the blank ones are
        // hidden just below.
        if(user.image1 != null)
            AppHelper.loadImage(context , user.image1 , image1View);
        if(user.image2 != null)
            AppHelper.loadImage(context , user.image2 , image2View);
        if(user.image3 != null)
            AppHelper.loadImage(context , user.image3 , image3View);
        if(user.image4 != null)
            AppHelper.loadImage(context , user.image4 ,image4View);
        if(user.image5 != null)
            AppHelper.loadImage(context , user.image5 , image5View);

        if(user.image1 != null)
            AppHelper.loadImage(context , user.image1 , mainImageView);

        // Each slot follows one rule: blank (empty or whitespace) hides the thumbnail, null leaves
        // it alone and adds nothing, anything else is appended to imageUrls. Example: image1 "a",
        // image2 " ", image3 null gives imageUrls [a], hides image2View and leaves image3View as
        // it was.
        if(user.image1 != null && user.image1.trim().equals(""))
            image1View.setVisibility(View.GONE);
        else {
            if(user.image1 != null)
                imageUrls.add(user.image1);
        }

        if(user.image2 != null && user.image2.trim().equals(""))
            image2View.setVisibility(View.GONE);
        else {
            if(user.image2 != null)
                imageUrls.add(user.image2);
        }

        if(user.image3 != null && user.image3.trim().equals(""))
            image3View.setVisibility(View.GONE);
        else {
            if(user.image3 != null)
                imageUrls.add(user.image3);
        }

        if(user.image4 != null && user.image4.trim().equals(""))
            image4View.setVisibility(View.GONE);
        else {
            if(user.image4 != null)
                imageUrls.add(user.image4);
        }

        if(user.image5 != null && user.image5.trim().equals(""))
            image5View.setVisibility(View.GONE);
        else {
            if(user.image5 != null)
                imageUrls.add(user.image5);
        }

        // Thumbnail clicks set imageIndex to the slot number, not the position in imageUrls. With
        // slots [a, blank, c], imageUrls is [a, c]; clicking image3 sets the index to 2, and the
        // next main-image click moves it to 3, which is at least the size 2, so it wraps to 0.
        image1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex = 0;
                AppHelper.loadImage(context, user.image1 , mainImageView);
            }
        });
        image2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex = 1;
                AppHelper.loadImage(context, user.image2 , mainImageView);
            }
        });
        image3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex = 2;
                AppHelper.loadImage(context, user.image3 , mainImageView);
            }
        });
        image4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex = 3;
                AppHelper.loadImage(context, user.image4 , mainImageView);
            }
        });

        image5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex = 4;
                AppHelper.loadImage(context, user.image5 , mainImageView);
            }
        });

        // A private account ("1" or "true") hides thumbnails 2 to 5 and stops the main image from
        // cycling. The match check below lifts this.
        if(user.private_account != null && (user.private_account.equals("1") || user.private_account.equals("true"))){
            showExtraImages = false;
        }

        if(AppHelper.hasUserAction(userActions , UserActionType.match))
            showExtraImages = true; // if user is match to cuurent user  so can see the images
        updateImageVisibility();

        // updateFavoriteIcon both refreshes the icon and reports the current state from
        // preferences, so a favorited user gets an unfavorite request and any other user gets a
        // favorite request.
        findViewById(R.id.favorite_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!favoriteInProgress) {
                    if(updateFavoriteIcon()) {
                        new UserActionTask(UserActionType.unfavorite, user.user_id).execute();
                    }else{
                        new UserActionTask(UserActionType.favorite, user.user_id).execute();
                    }
                }
            }
        });

        // Each tap advances to the next image and wraps at the end. For example, with 3 URLs the
        // index runs 0, 1, 2, 0. It then vibrates for 50 ms. Nothing happens when extra images are
        // hidden or the list is empty.
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if(!showExtraImages || imageUrls.isEmpty()) return;

                imageIndex++;
                if(imageIndex >= imageUrls.size()) {
                    imageIndex = 0;
                }
                AppHelper.loadImage(context , imageUrls.get(imageIndex) , mainImageView);
                vibrator.vibrate(50);
            }
        });

        // The first flag and label show the country from the user record, labelled as ethnic
        // origin.
        AppHelper.loadImage(context , user.country.flag_image , (CircleImageView) findViewById(R.id.flag_iv));
        countryTextView.setText(getText(R.string.ethnic_origin) + " " + user.country.name);

        // The second flag shows where the user's coordinates are. Latitude and longitude are
        // parsed and reverse-geocoded to an alpha-3 code, which is converted to alpha-2 and looked
        // up. Any failure, such as null or unparseable coordinates or an unknown code, lands in
        // the catch, which keeps the flag hidden.
        try {
            findViewById(R.id.flag_cnt2).setVisibility(View.GONE);
            String userCountryCode = GeocodeListBuilder.getCountryId(context, Double.valueOf(user.latitude.trim()), Double.valueOf(user.longitude.trim()));
            countryInfo = AppHelper.getCountryByCode(context, toIso2Code(userCountryCode));
            findViewById(R.id.flag_cnt2).setVisibility(View.VISIBLE);

            AppHelper.loadImage(context, countryInfo.flag_image, (CircleImageView) findViewById(R.id.flag_iv2));
            // When both countries have the same flag, the second flag is redundant and is hidden
            // again.
            if (countryInfo.flag_image.equals(user.country.flag_image))
                findViewById(R.id.flag_cnt2).setVisibility(View.GONE);

            if (countryInfo.name.equals(""))
                livingInTextView.setVisibility(View.GONE);
            else
                livingInTextView.setText(getString(R.string.living_in) + " : " + countryInfo.name);
        }catch (Exception e){
            findViewById(R.id.flag_cnt2).setVisibility(View.GONE);
        }

        // Builds the share text. The living-in line is included only when its label is visible at
        // this point.
        shareText = user.full_name + "\n";
        shareText += getString(R.string.age) + " : " + user.age + "\n";
        shareText += getText(R.string.ethnic_origin) + " : " + user.country.name + "\n";
        if(livingInTextView.getVisibility() == View.VISIBLE)
            shareText += countryInfo.name + "\n";

        nameTextView.setText(user.full_name);

        // Builds a comma-separated list of localized labels for the entries of the JSON array
        // user_favorite that match the chat, friendship or dating values, in array order. Unknown
        // entries are skipped, and unparseable JSON leaves whatever was built before the failure.
        String favorites = "";
        String gender = "";
        try {
            JSONArray jsonFavorite = new JSONArray(user.user_favorite);
            for (int i = 0; i < jsonFavorite.length(); i++) {
                if(jsonFavorite.getString(i).equals(FavoriteType.chat.getValueStr())) {
                    if(favorites.equals(""))
                        favorites = getString(R.string.chat);
                    else
                        favorites += "," + getString(R.string.chat);
                }
                if(jsonFavorite.getString(i).equals(FavoriteType.friendship.getValueStr())) {
                    if(favorites.equals(""))
                        favorites = getString(R.string.friendship);
                    else
                        favorites += "," + getString(R.string.friendship);
                }
                if(jsonFavorite.getString(i).equals(FavoriteType.dating.getValueStr())) {
                    if(favorites.equals(""))
                        favorites = getString(R.string.dating);
                    else
                        favorites += "," + getString(R.string.dating);
                }
            }
        }catch (Exception e){
        }

        // A gender that is missing or not a known integer code leaves the label empty. The line
        // then reads favorites, a newline, then gender + " , " + age.
        gender = "";
        try{
            gender = GenderTypes.valueOf(Integer.valueOf(user.gender)).getValueName();
        }catch (Exception e){}
        genderTextView.setText(favorites + "\n" + gender + " , " + user.age);

        // A blank height is normalized to "-", which the info-line check below treats as absent.
        if(user.height == null || user.height.trim().equals(""))
            user.height = "-";

        if(user.status == null || user.status.trim().equals(""))
            statusTextView.setVisibility(View.GONE);

        if(user.about == null || user.about.trim().equals(""))
            descTextView.setVisibility(View.GONE);

        String text = "";
        // Education counts as present unless it is null, "null", blank or "0". A value that is not
        // a known integer code falls back to the name of EducationType.none.
        if(user.education != null && !user.education.trim().equals("null") && !user.education.trim().equals("") && !user.education.trim().equals("0")) {
            EducationType educationType = EducationType.none;
            try {
                educationType = EducationType.valueOf(Integer.valueOf(user.education));
            } catch (Exception e) {
            }
            text = getText(R.string.education) + " : " + educationType.getValueName();
        }

        // Joins the parts with " , ". For example, education code 2 plus height "180" gives
        // "<education label> : <name> , <height label> : 180". If neither part is present, the
        // text is empty and the view is hidden.
        if(user.height != null && !user.height.trim().equals("null") && !user.height.trim().equals("") && !user.height.trim().equals("-")) {
            if (text.equals(""))
                text = getText(R.string.height) + " : " + user.height;
            else
                text += " , " + getText(R.string.height) + " : " + user.height;
        }

        infoTextView.setText(text);
        if(text.equals(""))
            infoTextView.setVisibility(View.GONE);

        statusTextView.setText(user.status);
        descTextView.setText(user.about);

        updateFavoriteIcon();
        findViewById(R.id.faverite_loading).setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if(user.is_verified.equals("1") || user.is_verified.equals("true"))
            findViewById(R.id.verify_cnt).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.verify_cnt).setVisibility(View.INVISIBLE);

        // Any earlier like, dislike, match or block hides the like/dislike pair, so a user can be
        // rated only once. A block also hides the instant button.
        if(AppHelper.hasUserAction(userActions, UserActionType.like) || AppHelper.hasUserAction(userActions, UserActionType.dislike) || AppHelper.hasUserAction(userActions, UserActionType.match) || AppHelper.hasUserAction(userActions, UserActionType.block)) {
            findViewById(R.id.like_btn).setVisibility(View.GONE);
            findViewById(R.id.dislike_btn).setVisibility(View.GONE);

            if(AppHelper.hasUserAction(userActions, UserActionType.block)){
                findViewById(R.id.instant_iv).setVisibility(View.GONE);
            }else {
                findViewById(R.id.instant_iv).setVisibility(View.VISIBLE);
            }
        }else {
            findViewById(R.id.like_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.dislike_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.instant_iv).setVisibility(View.VISIBLE);
        }

        // A matched pair gets the alternate icon, and the click below opens the chat instead of
        // the instant dialog.
        if(AppHelper.hasUserAction(userActions, UserActionType.match)) {
            ((ImageView) findViewById(R.id.instant_iv)).setImageResource(R.drawable.instant_btn_2);
        }else
            ((ImageView) findViewById(R.id.instant_iv)).setImageResource(R.drawable.instant_btn);

            // For a match, it unarchives the topic and opens the conversation. Otherwise, users
            // already in the "wink_instant_user_ids" list get a snackbar, and everyone else gets
            // the instant dialog.
            findViewById(R.id.instant_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppHelper.hasUserAction(userActions, UserActionType.match)) {
                    chatManager.archiveTopic(user.chatid , false);
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("topic", user.chatid);
                    startActivity(intent);
                }else {
                    // The "*" delimiters stop partial matches: "*12*" is not a substring of
                    // "*112*".
                    if(preferences.getString("wink_instant_user_ids" , "").contains("*" + user.user_id + "*"))
                        showSnackbar(getString(R.string.you_have_sent_instant_message), "red");
                    else
                        showInstantDialog();
                }
            }
        });

        findViewById(R.id.report_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        // actionInProgress is cleared only when the action fails. After a success, both buttons
        // stay at alpha 0 and further taps are ignored.
        findViewById(R.id.like_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionInProgress)
                    return;

                actionInProgress = true;
                new UserActionTask(UserActionType.like, user.user_id).execute();
            }
        });

        findViewById(R.id.dislike_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionInProgress)
                    return;

                actionInProgress = true;
                new UserActionTask(UserActionType.dislike, user.user_id).execute();
            }
        });

        // Shares the first image with the profile summary and the app's tag lines. ShareTask
        // receives its own loading view and icon to toggle.
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = shareText + "\n\n" + getString(R.string.designed_for_everyone);
                text += "\n" + getString(R.string.website_address);
                new ShareTask(context , user.image1 , text , findViewById(R.id.share_loading) , findViewById(R.id.share_user_iv)).execute();
            }
        });

    }

    /**
     * Reads the star-delimited "favorite" list, sets the filled or empty icon, and returns whether
     * the viewed user is in the list. The list is written by UserActionTask after the server
     * confirms.
     */
    public boolean updateFavoriteIcon(){
        String favoriteUserIds = preferences.getString("favorite","");
        boolean favorite = false;
        if(favoriteUserIds.contains("*" + user.user_id + "*")) {
            ((CircleImageView) findViewById(R.id.faverite_iv)).setImageResource(R.drawable.faveorite_on);
            favorite = true;
        }else {
            ((CircleImageView) findViewById(R.id.faverite_iv)).setImageResource(R.drawable.faveorite_off);
            favorite = false;
        }
        return favorite;
    }

    /**
     * After a match in this session, back navigation returns RESULT_OK with "match" = true so the
     * caller can react. Otherwise, normal back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if(matched){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("match",true);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }else
            super.onBackPressed();
    }

    /**
     * Initialization order matters. Preferences and apiUrl must exist before any task runs; the
     * country map must be ready before showUserInfo; and user must be parsed from the "data" extra
     * before LoadUserInfoTask reads user.user_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        context = this;
        preferences = getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        apiUrl = AppConfig.getBaseUrl();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        // Must run before showUserInfo calls toIso2Code.
        loadCountryCodes();
        currentUser = new UserObject();
        try{
            currentUser = UserObject.get_current_user(context);
        }catch (Exception e){
        }

        // The extra holds the user as JSON for Gson. This partial record lets the main image load
        // before the full reload below.
        try{
            com.google.gson.Gson gson = new com.google.gson.Gson();
            user = gson.fromJson(getIntent().getStringExtra("data") , UserObject.class);
        }catch (Exception e){
        }

        mainImageView = findViewById(R.id.main_image);
        image1View = findViewById(R.id.image1);
        image2View = findViewById(R.id.image2);
        image3View = findViewById(R.id.image3);
        image4View = findViewById(R.id.image4);
        image5View = findViewById(R.id.image5);
        nameTextView = findViewById(R.id.name_tv);
        genderTextView = findViewById(R.id.gender_tv);
        infoTextView = findViewById(R.id.info_tv);
        countryTextView = findViewById(R.id.country_tv);
        livingInTextView = findViewById(R.id.country_tv2);
        descTextView = findViewById(R.id.desc_tv);
        statusTextView = findViewById(R.id.status_tv);
        swipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        errorTextView = findViewById(R.id.error_msg);
        // The error text doubles as a retry button. The loadingUser check prevents two loads from
        // running at once.
        errorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!loadingUser) {
                    new LoadUserInfoTask().execute();
                }
            }
        });

        // Only a pull from the top reloads; pulls in other directions are ignored.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if(!loadingUser && direction == SwipyRefreshLayoutDirection.TOP) {
                    new LoadUserInfoTask().execute();
                }
            }
        });

        if(user.image1 != null)
            AppHelper.loadImage(context , user.image1 , mainImageView);

        int w;
        int h;

        // Sizes the image container from the screen width. With both divisors at 1 the box is
        // square; for example, 1080 px wide gives 1080 px tall.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double divW = 1;
        double divH = 1;
        w = displaymetrics.widthPixels;
        h = (int) ((w * divW) / divH);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.image_cnt).getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        } else {
            params.height = h;
        }
        findViewById(R.id.image_cnt).setLayoutParams(params);

        new LoadUserInfoTask().execute();

        // Read before any send can hit a rate limit, because the send tasks check it to decide
        // whether to offer the reward buttons.
        admobEnabled = preferences.getBoolean("admob", true);
        initAds();
        chatManager = new ChatHelper(this);
        chatManager.loginUser(currentUser.chlogin , currentUser.full_name , currentUser.chpass);
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so a match result is returned here too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows thumbnails 2 to 5 by the count of imageUrls, not by which slots were filled. For
     * example, 3 URLs make image2View and image3View visible. When hidden, all four are GONE.
     * image1View is never changed here.
     */
    public void updateImageVisibility(){
        if(showExtraImages) {
            if (imageUrls.size() >= 2)
                image2View.setVisibility(View.VISIBLE);
            if (imageUrls.size() >= 3)
                image3View.setVisibility(View.VISIBLE);
            if (imageUrls.size() >= 4)
                image4View.setVisibility(View.VISIBLE);
            if (imageUrls.size() >= 5)
                image5View.setVisibility(View.VISIBLE);
        }else {
            image2View.setVisibility(View.GONE);
            image3View.setVisibility(View.GONE);
            image4View.setVisibility(View.GONE);
            image5View.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a like, dislike, favorite or unfavorite for targetUser through "set_action".
     * resultCode 5 means the server reported a match, and targetUser then holds the matched user.
     */
    public class UserActionTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        UserActionType actionType = null;
        UserObject targetUser = new UserObject();
        /**
         * The id is stored in both fields: user_id goes to the server and id is used for the local
         * favorite list.
         */
        public UserActionTask(UserActionType actionType , String userId){
            this.actionType = actionType;
            targetUser.user_id = userId;
            targetUser.id = userId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reload flags are committed synchronously before the request so other screens refresh
            // even if this one closes. The favorite icon is swapped for a spinner, and
            // like/dislike are faded out while the request runs.
            if(actionType == UserActionType.favorite || actionType == UserActionType.unfavorite) {
                prefsEditor.putBoolean("reload_list", true).commit();
                findViewById(R.id.faverite_iv).setVisibility(View.GONE);
                findViewById(R.id.faverite_loading).setVisibility(View.VISIBLE);
            }else {
                if(actionType == UserActionType.like || actionType == UserActionType.dislike) {
                    prefsEditor.putBoolean("reload_list", true).commit();
                    prefsEditor.putBoolean("reload_home", true).commit();
                    findViewById(R.id.dislike_btn).setAlpha(0);
                    findViewById(R.id.like_btn).setAlpha(0);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Sends this task's user id; the is_wink flag is always false here.
            String response = postRequest("set_action" , actionType , targetUser.user_id , false);
            if(response == null){
                resultCode = 1;
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if(responseText == null || responseText.trim().equals("")){
                resultCode = 1;
                return false;
            }

            try{
                JSONObject jsonObject = new JSONObject(responseText);
                // The favorite list is updated only after the server accepts. unfavorite's replace
                // removes every occurrence of the star-delimited id.
                if(jsonObject.getString("result").trim().equals("true")){
                    if(actionType == UserActionType.favorite) {
                        prefsEditor.putString("favorite",  preferences.getString("favorite" , "") + "*" + targetUser.id + "*").commit();
                    }else
                    if(actionType == UserActionType.unfavorite){
                        prefsEditor.putString("favorite",  preferences.getString("favorite" , "").replace("*" + targetUser.id + "*" , "")).commit();
                    }

                    // A non-empty "match_user" object that parses to a user with an id gives
                    // resultCode 5. A reply with no "match_user" key makes getString throw, which
                    // maps to resultCode 3.
                    if(!jsonObject.getString("match_user").equals("null") && !jsonObject.getString("match_user").equals("")) {
                        targetUser = ResponseParser.parseUser(context, jsonObject.getJSONObject("match_user"));
                        if (targetUser != null && !targetUser.user_id.equals("")) {
                            resultCode = 5;
                            return true;
                        }
                    }

                    resultCode = 0;
                    return true;
                }else{
                    resultCode = 2;
                    return false;
                }

            }catch (JSONException e){
                resultCode = 3;
                return false;
            }
        }

        /**
         * The favorite spinner is always replaced by the icon, which is re-read from preferences,
         * so it reflects whether the change was stored.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(actionType == UserActionType.favorite || actionType == UserActionType.unfavorite) {
                findViewById(R.id.faverite_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.faverite_loading).setVisibility(View.GONE);
                updateFavoriteIcon();
            }

            // On failure, like/dislike reappear and are unlocked so the user can retry.
            if(resultCode == 1 || resultCode == 3 || resultCode == 2) { // request failed, action rejected or response invalid
                if(actionType == UserActionType.like || actionType == UserActionType.dislike) {
                    findViewById(R.id.dislike_btn).setAlpha(1f);
                    findViewById(R.id.like_btn).setAlpha(1f);
                    actionInProgress = false;
                }
            }else if(resultCode == 0){ // action done
                if(actionType == UserActionType.like || actionType == UserActionType.dislike) {
                    // The per-user flag "liked_or_disliked" + id records that this user has been
                    // rated.
                    prefsEditor.putBoolean("liked_or_disliked" + user.user_id, true).commit();
                }
            }else if(resultCode == 5){ // users matched
                // A match unlocks all images, shows the match dialog, marks the session for the
                // back result, records "match" locally and rebuilds the screen so the instant
                // button opens the chat.
                showExtraImages = true;
                updateImageVisibility();
                showMatchDialog(targetUser);
                matched = true;
                try{
                    userActions.put(UserActionType.match.getValueStr());
                }catch (Exception e){}

                showUserInfo();
            }
        }
    }

    /**
     * Fetches the full profile and the pair's actions through "get_user_info". It replaces the
     * user field and appends to userActions. While it runs, the profile containers are hidden and
     * the pull-to-refresh spinner is shown.
     */
    public class LoadUserInfoTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        String errorMessage = "";
        @Override
        protected void onPreExecute() {
            showLoading();
            loadingUser = true;
            findViewById(R.id.report_container).setVisibility(View.GONE);
            findViewById(R.id.data_container).setVisibility(View.GONE);
            findViewById(R.id.status_about_cnt).setVisibility(View.GONE);
            findViewById(R.id.actions_container).setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // The action type argument only fills postRequest's fixed action_id key.
            String response = postRequest("get_user_info" , UserActionType.like, user.user_id,false);
            if(response == null){
                resultCode = 1;
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if(responseText == null || responseText.trim().equals("")){
                resultCode = 1;
                return false;
            }

            try{
                JSONObject jsonObject = new JSONObject(responseText);
                if(jsonObject.getString("result").trim().equals("true")){
                    user = ResponseParser.parseUser(context , jsonObject.getJSONObject("user"));
                    // A response the parser rejects leaves an empty UserObject rather than null in
                    // user, and reports resultCode 3.
                    if(user == null){
                        user = new UserObject();
                        resultCode = 3;
                        return false;
                    }
                    try{
                        // A missing or malformed "actions" array throws inside this inner try and
                        // is swallowed, so the profile still loads with the actions gathered so
                        // far.
                        for(int i = 0; i < jsonObject.getJSONArray("actions").length(); i++){
                            userActions.put(jsonObject.getJSONArray("actions").getJSONObject(i).getString("action_type"));
                        }
                    }catch (Exception e){}

                    if(userActions == null)
                        userActions = new JSONArray();

                    resultCode = 0;
                    return true;
                }else{
                    // A refusal shows the server's own "error_message". If that key is missing,
                    // the JSONException turns this into resultCode 3.
                    errorMessage = jsonObject.getString("error_message");
                    resultCode = 2;
                    return false;
                }

            }catch (JSONException e){
                resultCode = 3;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // loadingUser is cleared first so the retry text and pull-to-refresh work again on
            // failure.
            loadingUser = false;
            stopRefreshing();
            swipyRefreshLayout.setRefreshing(false);

            if(resultCode == 1) {
               showError(getString(R.string.connection_error));
            }else
            if(resultCode == 3){ // user is invalid
                showError(getString(R.string.programm_error));
            }else
            if(resultCode == 2){
                showError(errorMessage);
            }else if(resultCode == 0){ // user loaded
                // Chat subscription for the user's topic is checked before the profile is drawn.
                chatManager.isSubscribed(user.chatid , context);
                showUserInfo();
            }
        }
    }

    /**
     * Hides any previous error. The spinner is turned on through post, so it applies once the
     * layout is ready; stopRefreshing relies on that ordering.
     */
    public void showLoading(){
        errorTextView.setVisibility(View.GONE);

        swipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipyRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Builds and shows the match dialog for matchedUser. It shows both users' images, a
     * description with "***" replaced by the matched name, and a chat button that opens the
     * conversation. It plays match.mp3 from assets, then animates the card in after 200 ms and,
     * after 550 ms, expands the lower section and squeezes the title away.
     */
    public void showMatchDialog(UserObject matchedUser){
        final View view = View.inflate(context, R.layout.dialog_match_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomDialog);
        builder.setView(view);

        view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(matchDialog != null)
                    matchDialog.dismiss();
            }
        });

        // The card starts invisible; the dialog_in animation with fillAfter brings it in and keeps
        // its end state.
        view.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        AppHelper.loadImage(context , matchedUser.image1 , (CircleImageView) view.findViewById(R.id.image));
        AppHelper.loadImage(context , currentUser.image1 , (CircleImageView) view.findViewById(R.id.image2));
        ((AppCompatTextView)view.findViewById(R.id.name_tv)).setText(getString(R.string.match_desc).replace("***", matchedUser.full_name));

        // The player releases itself when playback completes. Any failure, such as a missing
        // asset, silently skips the sound.
        try {
            AssetFileDescriptor afd = getAssets().openFd("match.mp3");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.setVolume(1f, 1f);
            player.setLooping(false);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception e) {
        }

        view.findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(matchDialog != null)
                    matchDialog.dismiss();

                Intent intent = new Intent(context, MessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("topic", matchedUser.chatid);
                startActivity(intent);
            }
        });

        final ExpandableLayout expandableLayout = view.findViewById(R.id.expandable_layout);
        // Collapsed without animation so the delayed expand() animates from closed.
        expandableLayout.collapse(false);

        // The title feature is removed and the window background made transparent before show(),
        // so only the custom layout is drawn.
        matchDialog = builder.create();
        matchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        matchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        matchDialog.show();

        Animation dialogAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        dialogAnim.setFillAfter(true);
        dialogAnim.setStartOffset(200);
        view.findViewById(R.id.cardview).startAnimation(dialogAnim);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) view.findViewById(R.id.expandable_layout)).expand();
                // Scales the title horizontally from full to zero over 100 ms, then removes it
                // from the layout when the animation ends.
                ObjectAnimator titleAnim = ObjectAnimator.ofFloat(view.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                titleAnim.setDuration(100);
                titleAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.findViewById(R.id.title_container).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                titleAnim.start();
            }
        }, 550);

    }

    /**
     * Shows the message in the error text, which also acts as the retry control set up in
     * onCreate.
     */
    public void showError(String message){
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }
    /**
     * Snackbars are anchored to the toolbar.
     */
    public void showSnackbar(String message , String type){
        AppHelper.showSnackbar(message , type , context , findViewById(R.id.toolbar));
    }

    /**
     * Opens the wink/instant-message dialog. Each call inflates a new view and repoints the shared
     * view fields, so SendWinkTask, SendInstantTask and showRewardAd update this dialog.
     * Countdowns and reward buttons start hidden and appear only after a rate-limit refusal.
     */
    public void showInstantDialog(){
        View view = View.inflate(context, R.layout.dialog_intant_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomDialog);
        builder.setView(view);

        view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(instantDialog != null)
                    instantDialog.dismiss();
            }
        });

        rewardWinkButton = view.findViewById(R.id.reward_wink_btn);
        winkRewardLoadingView = view.findViewById(R.id.loading_wink_reward);
        winkCountdown = view.findViewById(R.id.wink_countdown);
        winkLoadingView = view.findViewById(R.id.wink_loading);
        winkTextView = view.findViewById(R.id.wink_tv);
        rewardInstantButton = view.findViewById(R.id.reward_instant_msg_btn);
        instantRewardLoadingView = view.findViewById(R.id.loading_instant_msg_reward);
        instantCountdown = view.findViewById(R.id.instant_countdown);
        sendLoadingView = view.findViewById(R.id.send_loading);
        instantTextView = view.findViewById(R.id.instant_tv);
        sendButton = view.findViewById(R.id.send_btn);
        sendLoadingView.setVisibility(View.GONE);
        winkLoadingView.setVisibility(View.GONE);
        winkCountdown.setVisibility(View.GONE);
        instantCountdown.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        rewardInstantButton.setVisibility(View.GONE);
        rewardWinkButton.setVisibility(View.GONE);

        final EditText messageEdit = view.findViewById(R.id.message_et);
        // Restores the per-user draft. Every edit saves the trimmed text under "draft_instant" +
        // user id, and it is cleared after a successful send.
        messageEdit.setText(preferences.getString("draft_instant" + user.user_id , ""));
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                prefsEditor.putString("draft_instant" + user.user_id, messageEdit.getText().toString().trim()).apply();
            }
        });

        view.findViewById(R.id.wink_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wink and a message share sendInProgress, so neither can start while the other
                // is running.
                if(!sendInProgress)
                if(user != null)
                    new SendWinkTask(user.user_id , user.chatid).execute();
            }
        });

        view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sendInProgress)
                if(user != null) {
                    // The trimmed text must be at least 3 characters; for example, "hi " trims to
                    // 2 and is rejected. The untrimmed text is what gets sent.
                    if(messageEdit.getText().toString().trim().length() < 3){
                        AppHelper.showToast(getString(R.string.message_is_too_short) , "red" , context);
                    }else
                        new SendInstantTask(user.user_id, user.chatid ,  messageEdit.getText().toString()).execute();
                }
            }
        });

        rewardWinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fixed message that SendWinkTask posts to the chat.
                showRewardAd(true , "\uD83D\uDE09"); // show ad for sending wink
            }
        });

        rewardInstantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward path sends the current text with no length check.
                showRewardAd(false , messageEdit.getText().toString());
            }
        });

        instantDialog = builder.create();
        instantDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        instantDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        instantDialog.show();
    }

    /**
     * Opens the report dialog with a list of reasons from R.array.report_types. Tapping a reason
     * stores it in reportTitle and starts ReportTask, unless a report is already running. The card
     * animates in after 200 ms, and the list expands after 550 ms.
     */
    public void showReportDialog(){
        final View view = View.inflate(context, R.layout.dialog_report_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomDialog);
        builder.setView(view);

        view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportDialog != null)
                    reportDialog.dismiss();
            }
        });

        // The card starts invisible until the dialog_in animation brings it in.
        view.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        reportListView = view.findViewById(R.id.listview);
        reportTypes = new LinkedList<>();
        reportAdapter = new ReportTypeAdapter(reportTypes , this);
        reportListView.setAdapter(reportAdapter);

        reportLoadingView = view.findViewById(R.id.report_loading);

        String[] reportTypeNames = getResources().getStringArray(R.array.report_types);
        for(int i = 0; i < reportTypeNames.length; i++){
            reportTypes.add(reportTypeNames[i]);
        }
        // Both adapter lists point at reportTypes, so the positions in the click handler index the
        // same list.
        reportAdapter.filteredItems = reportAdapter.items = reportTypes;
        reportAdapter.notifyDataSetChanged();
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!reportInProgress) {
                    // reportTitle must be set before execute, because postRequest reads it in the
                    // background.
                    reportTitle = reportTypes.get(position);
                    new ReportTask().execute();
                }
            }
        });

        final ExpandableLayout expandableLayout = view.findViewById(R.id.expandable_layout);
        // Collapsed without animation so the delayed expand() animates open.
        expandableLayout.collapse(false);

        reportDialog = builder.create();
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.show();

        Animation dialogAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        dialogAnim.setFillAfter(true);
        dialogAnim.setStartOffset(200);
        view.findViewById(R.id.cardview).startAnimation(dialogAnim);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) view.findViewById(R.id.expandable_layout)).expand();

                ObjectAnimator titleAnim = ObjectAnimator.ofFloat(view.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                titleAnim.setDuration(100);
                titleAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }, 550);
    }

    /**
     * Sends a report against the viewed user through "add_report_request", carrying reportTitle.
     * On success, it flags other screens to reload and closes this screen with a "report" result.
     */
    public class ReportTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        @Override
        protected void onPreExecute() {
            // The loading view belongs to the report dialog and is null-checked.
            if(reportLoadingView != null)
                reportLoadingView.setVisibility(View.VISIBLE);

            reportInProgress = true;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            String response = postRequest("add_report_request" , UserActionType.report, user.user_id,false);
            if(response == null){
                resultCode = 1;
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if(responseText == null || responseText.trim().equals("")){
                resultCode = 1;
                return false;
            }

            try{
                JSONObject jsonObject = new JSONObject(responseText);
                if(jsonObject.getString("result").trim().equals("true")){
                    resultCode = 0;
                    return true;
                }else{
                    resultCode = 2;
                    return false;
                }

            }catch (JSONException e){
                resultCode = 3;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The guard is released first so a failed report can be retried from the same dialog.
            reportInProgress = false;
            if(reportLoadingView != null)
                reportLoadingView.setVisibility(View.INVISIBLE);

            if(resultCode == 1) {
                showSnackbar(getString(R.string.connection_error), "red");
            }else
            if(resultCode == 3){ // response is invalid
                showSnackbar(getString(R.string.programm_error), "red");
            }else
            if(resultCode == 2){
                showSnackbar(getString(R.string.programm_error), "red");
            }else if(resultCode == 0){ // report sent
                // Committed synchronously before finishing, so the caller sees the flags when it
                // resumes.
                prefsEditor.putBoolean("reload_list", true).commit();
                prefsEditor.putBoolean("reload_home", true).commit();
                showSnackbar(getString(R.string.report_successful), "green");
                if(reportDialog != null)
                    reportDialog.dismiss();
                finishWithReport();
            }
        }
    }

    /**
     * Returns RESULT_OK with "report" = true to the caller and closes the screen.
     */
    public void finishWithReport(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("report",true);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Asks the server's "send_wink" to allow a wink to userId with is_wink true. On acceptance, it
     * records the user locally and posts the fixed wink message into chatId. A refusal may carry
     * "remain_time_sec", which starts a countdown and schedules a local notification for when the
     * limit ends.
     */
    public class SendWinkTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        String userId = "" , chatId = "";
        long remainTimeSec = 0;
        public SendWinkTask(String userId , String chatId){
            this.userId = userId;
            this.chatId = chatId;
        }

        @Override
        protected void onPreExecute() {
            if(winkLoadingView != null)
                winkLoadingView.setVisibility(View.VISIBLE);

            sendInProgress = true;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            String response = postRequest("send_wink", UserActionType.like , userId , true);
            if(response == null){
                resultCode = 1;
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if(responseText == null || responseText.trim().equals("")){
                resultCode = 1;
                return false;
            }

            try{
                JSONObject jsonObject = new JSONObject(responseText);
                if(jsonObject.getString("result").trim().equals("true")){
                    // Records the user in the star-delimited contacted list with a synchronous
                    // commit, so the instant button blocks a second contact.
                    prefsEditor.putString("wink_instant_user_ids",  preferences.getString("wink_instant_user_ids" , "") + "*" + userId + "*").commit();
                    resultCode = 0;
                    return true;
                }else{
                    try{
                        // A missing or non-numeric "remain_time_sec" becomes 1, which
                        // onPostExecute treats as "no countdown". A value of "90" gives a 90 000
                        // ms countdown and notification delay.
                        remainTimeSec = Long.valueOf(jsonObject.getString("remain_time_sec").trim());
                    }catch (Exception e){
                        remainTimeSec = 1;
                    }
                    resultCode = 2;
                    return false;
                }

            }catch (JSONException e){
                resultCode = 3;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            sendInProgress = false;
            if(winkLoadingView != null)
                winkLoadingView.setVisibility(View.GONE);

            if(resultCode == 1) {
                AppHelper.showToast(getString(R.string.connection_error), "red", context);
            }else
            if(resultCode == 3){ // response is invalid
                AppHelper.showToast(getString(R.string.programm_error), "red", context);
            }else
            if(resultCode == 2){
                AppHelper.showToast(getString(R.string.you_cant_send_wink_at_this_time), "red", context);
                // For the sentinel 1 or a negative time, only the toast is shown; no countdown or
                // reward button appears.
                if(remainTimeSec == 1 || remainTimeSec < 0)
                    return;

                // The countdown and the notification use the same delay in milliseconds, so the
                // notification fires when the countdown reaches zero.
                if(winkCountdown != null ) {
                    winkCountdown.setVisibility(View.VISIBLE);
                    winkCountdown.start(remainTimeSec * 1000);
                    AppHelper.scheduleLocalNotification(context , remainTimeSec * 1000);
                }
                if(winkTextView != null)
                    winkTextView.setText(getString(R.string.you_limit_for));
                // When ads are enabled, the reward button offers another way to send the wink.
                if(admobEnabled)
                    rewardWinkButton.setVisibility(View.VISIBLE);
            }else if(resultCode == 0){ // wink sent
                // Only after the server accepts does the message go into the chat topic, which is
                // archived 500 ms later as in showRewardAd.
                chatManager.sendDraft(Drafty.parse("\uD83D\uDE09"), chatId, context);
                try{
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatManager.archiveTopic(chatId , true);
                        }
                    }, 500);
                }catch (Exception e)
                {}

                if(instantDialog != null)
                    instantDialog.dismiss();
                showSnackbar(getString(R.string.wink_send_successful), "green");
            }
        }
    }

    /**
     * Same flow as SendWinkTask, using "send_instant_msg". The message text is not part of the
     * server request; it goes to the chat topic only after the server accepts, and the saved draft
     * is then cleared.
     */
    public class SendInstantTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        String userId = "" , chatId = "" , text = "";
        int resultCode = 0;
        long remainTimeSec = 0;
        public SendInstantTask(String userId , String chatId , String text){
            this.userId = userId;
            this.chatId = chatId;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            if(sendLoadingView != null)
                sendLoadingView.setVisibility(View.VISIBLE);

            sendInProgress = true;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // postRequest has no field for the text, so only the target user and the fixed keys
            // reach the server.
            String response = postRequest("send_instant_msg" , UserActionType.like, userId,false);
            if(response == null){
                resultCode = 1;
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if(responseText == null || responseText.trim().equals("")){
                resultCode = 1;
                return false;
            }

            try{
                JSONObject jsonObject = new JSONObject(responseText);
                if(jsonObject.getString("result").trim().equals("true")){
                    prefsEditor.putString("wink_instant_user_ids",  preferences.getString("wink_instant_user_ids" , "") + "*" + userId + "*").commit();
                    resultCode = 0;
                    return true;
                }else{
                    try{
                        remainTimeSec = Long.valueOf(jsonObject.getString("remain_time_sec").trim());
                    }catch (Exception e){
                        // Same sentinel as in SendWinkTask: 1 means no usable remaining time.
                        remainTimeSec = 1;
                    }
                    resultCode = 2;
                    return false;
                }

            }catch (JSONException e){
                resultCode = 3;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            sendInProgress = false;
            if(sendLoadingView != null)
                sendLoadingView.setVisibility(View.GONE);

            if(resultCode == 1) {
                AppHelper.showToast(getString(R.string.connection_error), "red", context);
            }else
            if(resultCode == 3){ // response is invalid
                AppHelper.showToast(getString(R.string.programm_error), "red", context);
            }else
            if(resultCode == 2){
                AppHelper.showToast(getString(R.string.you_cant_send_instant_message_at_this_time), "red", context);
                if(remainTimeSec == 1 || remainTimeSec < 0)
                    return;
                if(instantCountdown != null) {
                    instantCountdown.setVisibility(View.VISIBLE);
                    instantCountdown.start(remainTimeSec * 1000);
                    AppHelper.scheduleLocalNotification(context , remainTimeSec * 1000);
                }
                if(instantTextView != null)
                    instantTextView.setText(getString(R.string.you_limit_for));

                    // Under a rate limit the normal send button is hidden, so the reward button,
                    // when ads are enabled, is the only way left to send.
                    sendButton.setVisibility(View.GONE);
                if(admobEnabled)
                    rewardInstantButton.setVisibility(View.VISIBLE);
            }else if(resultCode == 0){ // message sent
                // The original text is sent to the chat topic, including any surrounding
                // whitespace.
                chatManager.sendDraft(Drafty.parse(this.text), chatId, context);
                try{
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatManager.archiveTopic(chatId , true);
                        }
                    }, 500);
                }catch (Exception e)
                {}
                if(instantDialog != null)
                    instantDialog.dismiss();
                // The draft is cleared only after a successful send, so text typed before a
                // failure survives reopening the dialog.
                prefsEditor.putString("draft_instant" + user.user_id , "").apply();
                showSnackbar(getString(R.string.short_send_successful), "green");
            }
        }
    }
    /**
     * Declared native, so its body comes from a native library, which must be loaded before this
     * method is called.
     */
    public static native String CountryLink();
}
