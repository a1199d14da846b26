/*
 * Drives a screen that pages candidate users from the server with "home_page" POSTs into
 * refreshPersons. It shows one user on the main card and the following three on the next, right
 * and left cards. Like, dislike or a result from the profile screen posts a "set_action", runs the
 * card animations, moves personIndex on and refreshes the card fields through updateCards; once
 * the list runs out it requests the next page after the last user's id. Saved filters, ad click
 * counters, drafts, sent-to ids and the stored coordinates all live in the "init"
 * SharedPreferences and are shared between launches and screens. onCreate must set context,
 * preferences, baseUrl and the country-code table before init, because init and the tasks it
 * starts read all of them.
 */
package com.multiplatform.cheshmak;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.list.adapter.CountryAdapter;

import cn.iwgang.countdownview.CountdownView;

import co.tinode.tinodesdk.model.Drafty;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.multiplatform.cheshmak.chat.ChatsActivity;
import com.multiplatform.cheshmak.chat.MessageActivity;
import com.multiplatform.enums.FavoriteType;
import com.multiplatform.enums.GenderTypes;
import com.multiplatform.enums.UserActionType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.PushRegistrar;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.CacheCleaner;
import com.multiplatform.helper.CircleImageView;
import com.multiplatform.helper.RecoverChatManager;
import com.multiplatform.helper.CountryHelper;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.ShareTask;
import com.multiplatform.helper.ads.AdvertiseManager;
import com.multiplatform.helper.ads.AdvertisePage;
import com.multiplatform.helper.chat.ChatEvents;
import com.multiplatform.helper.chat.ChatHelper;
import com.multiplatform.model.CountryObject;
import com.multiplatform.model.UserObject;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.tanapruk.reversegeocode.GeocodeListBuilder;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity2 extends SessionActivity {

    /**
     * Server root, read from AppConfig in onCreate; postRequest appends the API name, so
     * "home_page" is posted to baseUrl + "home_page".
     */
    String baseUrl = "";

    Context context;
    GridView countryGrid;
    EditText countrySearch;
    CountryAdapter countryAdapter;
    RewardedAd rewardedAd;
    /**
     * currentPerson is the main card, and nextUser, rightUser and leftUser are the cards after it;
     * each is null when the list has no user for that slot. currentUser is the signed-in account,
     * whose id and saved coordinates go into requests and the drawer header.
     */
    UserObject nextUser, currentUser, currentPerson, rightUser, leftUser;
    /**
     * The current page of candidates, indexed by personIndex. LoadHomeTask clears it in
     * onPreExecute and refills it only in onPostExecute, so it normally holds a single page at a
     * time.
     */
    LinkedList<UserObject> refreshPersons;
    /**
     * Ids from the server's liked_list, appended by every successful page load; showCurrentPerson
     * shows the tooltip when the main card's user is among them.
     */
    LinkedList<String> likedUserIds;
    LinkedList<CountryObject> countries;
    /**
     * Views of the latest instant-message dialog, rebound every time showInstantMessageDialog
     * runs, so the wink and send tasks and the rewarded-ad flow update the spinners, countdowns
     * and reward buttons of that dialog.
     */
    View winkLoading, sendLoading,
            rewardWinkBtn, rewardInstantBtn, sendBtn,
            winkContainer, loadingInstantReward, loadingWinkReward;
    CountdownView winkCountdown, instantCountdown;
    RoundedImageView mainPersonImage;
    CircleImageView nextPersonImage, rightPersonImage, leftPersonImage;
    TextView errorMsg, winkText, instantText;
    boolean loadingHome = false;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences preferences;
    /**
     * Full reveal radius of the drawer, measured once in onWindowFocusChanged; toggleDrawer opens
     * to and closes from this radius, so it stays 0 until the window first gains focus.
     */
    float drawerRadius = 0;
    /**
     * The latest dialog of each kind, kept so that its own background tap, confirm, cancel or a
     * finished task can dismiss it.
     */
    Dialog filterDialog, matchDialog, instantDialog;
    /**
     * Index into refreshPersons of the main card: -1 until the first page arrives, set to 0 by
     * each successful page load, and raised by one per like or skip.
     */
    int personIndex = -1;
    /**
     * Device coordinates as text; "0" in both means no location has been read yet, and postRequest
     * then falls back to the saved user_lat and user_lng.
     */
    String latitude = "0", longitude = "0";
    geo.location.tracker.client.LocationTracker locationProvider;
    /**
     * busy is shared by the wink and instant-message tasks, so a dialog tap is ignored while
     * either is running. adsReady turns true once MobileAds reports initialization and gates every
     * interstitial helper. adsEnabled comes from the "admob" preference and decides whether ads
     * are loaded and reward buttons offered.
     */
    boolean locationSet = false, busy = false, adsReady = false, adsEnabled = true;
    /**
     * Hidden image views, used only by loadPreviewImages to load the users beyond the visible
     * cards ahead of time.
     */
    ImageView preloadImage1, preloadImage2, preloadImage3, preloadImage4, preloadImage5;
    /**
     * Count of users in the pages loaded before the current one since the last load from "0";
     * LoadHomeTask adds the previous page's size to it just before clearing the list.
     */
    public int pageOffset = 0;
    /** The id the latest page load continued after ("0" for the first page); a retry asks for it again. */
    String pageLastUserId = "0";
    /**
     * Logged in during init; the tasks use it to post the sent text into a chat topic and to
     * archive that topic.
     */
    ChatHelper chatHelper;
    /**
     * Attached through ChatEvents after a delay in init and again in every onResume.
     */
    private ChatHelper.EmptyChatListener chatListener = null;
    /**
     * Counts window focus changes so that the drawer is measured and hidden only on the first one.
     */
    int focusCount = 0;
    /**
     * Replaced on every match; each player releases itself in its completion callback.
     */
    MediaPlayer matchSound;
    /**
     * Working copies edited inside the filter dialog; they become the committed values only when
     * the confirm button is pressed.
     */
    String genderFilter = "", ageFilter = "", distanceFilter = "";
    LinkedList<FavoriteType> favoriteFilter = new LinkedList<>();
    CountryObject countryFilter = new CountryObject();
    /**
     * Committed filters, restored from preferences in init and sent by postRequest while
     * filtersActive is true.
     */
    String genderSelected = "";
    LinkedList<FavoriteType> favoriteSelected = new LinkedList<>();
    String ageSelected = "", distanceSelected = "";
    CountryObject countrySelected = new CountryObject();
    boolean filtersActive = false;
    /**
     * One cached interstitial per place. The explore, map and chat loading flags keep a second
     * load from starting while one is pending; the like ad has no flag and is checked for null
     * instead.
     */
    private InterstitialAd likeInterstitialAd;
    InterstitialAd exploreInterstitialAd, mapInterstitialAd, chatInterstitialAd;
    boolean rewardLoading = false, exploreLoading = false, mapLoading = false, chatLoading = false;
    /**
     * Upper-case ISO 3-letter code to a Locale that carries the ISO 2-letter code; filled by
     * loadCountryCodes and read by toIso2Code.
     */
    private Map<String, Locale> countryCodeMap;

    /**
     * Supplied by native code; buildAuthKey joins its result with the others.
     */
    public native static String CountryCodeISO();

    public native static String Ethnic();

    /**
     * Joins the first native string, RegisterActivity.getAuthKey() and the second native string,
     * in that order and with no separator.
     */
    public static String buildAuthKey()
    {
        return CountryCodeISO() + RegisterActivity.getAuthKey() + Ethnic();
    }

    /**
     * Points the card fields at refreshPersons around personIndex: main is personIndex, next is
     * +1, and the side cards take +2 and +3, with the sides swapped on odd indexes. With
     * personIndex 0 and six users, right is user 2 and left is user 3; after one advance
     * personIndex is 1, left stays user 3 and right becomes user 4. With resetCurrPerson false,
     * images are not reloaded because the animations already placed them, and the
     * like-interstitial counter is advanced.
     */
    public void updateCards(boolean resetCurrPerson) {
        if (!resetCurrPerson) {
            showLikeInterstitialAd();
        }
        // size >= personIndex + 1 means the index is in range. An empty or used-up list leaves
        // currentPerson null, which the like and skip handlers take as the signal to load the next
        // page.
        if (refreshPersons.size() >= personIndex + 1) {
            currentPerson = refreshPersons.get(personIndex);
            if (resetCurrPerson) {
                Glide.with(context).load(currentPerson.image1).into(mainPersonImage);
                // Details are filled here only on a reset; on an advance, showCurrentPerson runs
                // when animateMainPerson finishes, so the new details appear after the card has
                // moved.
                showCurrentPerson(true);
            }
        }
        else
        {
            currentPerson = null;
            showCurrentPerson(false);
        }

        if (refreshPersons.size() >= personIndex + 2) {
            findViewById(R.id.next_person).setVisibility(View.VISIBLE);
            // Restores alpha because animateNextToMain fades the real next card to 0 while its
            // moving copy is shown.
            findViewById(R.id.next_person).setAlpha(1);
            nextUser = refreshPersons.get(personIndex + 1);
            if (resetCurrPerson) {
                Glide.with(context).load(nextUser.image1).into(nextPersonImage);
            }
        } else {
            findViewById(R.id.next_person).setVisibility(View.GONE);
            nextUser = null;
        }

        // Parity decides which side takes +2: on an even index the right card holds +2 and the
        // left +3, on an odd index the reverse. The side whose card just moved into the next slot
        // is refilled from +3, while the other side keeps the same user, who is now at +2.
        if (personIndex % 2 == 0) {

            if (refreshPersons.size() >= personIndex + 3) {
                findViewById(R.id.right_person).setVisibility(View.VISIBLE);
                rightUser = refreshPersons.get(personIndex + 2);
                if (resetCurrPerson) {
                    Glide.with(context).load(rightUser.image1).into(rightPersonImage);
                }
            } else {
                findViewById(R.id.right_person).setVisibility(View.GONE);
                rightUser = null;
            }
            if (refreshPersons.size() >= personIndex + 4) {
                findViewById(R.id.left_person).setVisibility(View.VISIBLE);
                leftUser = refreshPersons.get(personIndex + 3);
                if (resetCurrPerson) {
                    Glide.with(context).load(leftUser.image1).into(leftPersonImage);
                }
            } else {
                findViewById(R.id.left_person).setVisibility(View.GONE);
                leftUser = null;
            }

        } else {
            if (refreshPersons.size() >= personIndex + 4) {
                findViewById(R.id.right_person).setVisibility(View.VISIBLE);
                rightUser = refreshPersons.get(personIndex + 3);
                if (resetCurrPerson) {
                    Glide.with(context).load(rightUser.image1).into(rightPersonImage);
                }
            } else {
                findViewById(R.id.right_person).setVisibility(View.GONE);
                rightUser = null;
            }
            if (refreshPersons.size() >= personIndex + 3) {
                findViewById(R.id.left_person).setVisibility(View.VISIBLE);
                leftUser = refreshPersons.get(personIndex + 2);
                if (resetCurrPerson) {
                    Glide.with(context).load(leftUser.image1).into(leftPersonImage);
                }
            } else {
                findViewById(R.id.left_person).setVisibility(View.GONE);
                leftUser = null;
            }
        }
    }

    /**
     * Loads one page of candidates. onPreExecute clears the cards and the list, doInBackground
     * posts "home_page" after lastUserId and parses into loadedUsers, and onPostExecute either
     * fills the list and shows the first four cards or turns resultCode into a message.
     * loadingHome stays true for the whole run, so callers can skip starting a second load.
     */
    public class LoadHomeTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        /**
         * 0 means success and stays 0 only if doInBackground reaches its end; 1 is a connection
         * failure, 2 no users, 3 malformed JSON.
         */
        int resultCode = 0;
        LinkedList<UserObject> loadedUsers;
        /**
         * Always replaced by the constructor argument; "0" asks for the first page and any other
         * value continues after that user id.
         */
        String lastUserId = "1";

        public LoadHomeTask(String lastId) {
            super();
            lastUserId = lastId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request so the like, skip, filter and reload paths can see a load is
            // running.
            loadingHome = true;
            findViewById(R.id.main_person_cnt).setVisibility(View.GONE);
            Glide.with(context).load("").into(nextPersonImage);
            Glide.with(context).load("").into(rightPersonImage);
            Glide.with(context).load("").into(leftPersonImage);
            findViewById(R.id.right_person).setVisibility(View.INVISIBLE);
            findViewById(R.id.left_person).setVisibility(View.INVISIBLE);
            findViewById(R.id.next_person).setVisibility(View.INVISIBLE);
            // Saved before the request, so a tap on the error text can retry the same page once
            // the list is empty after a failure.
            pageLastUserId = lastUserId;
            // Example: the first page of 20 users leaves pageOffset at 0; a load after its last
            // user then adds 20, giving 20; any reload from "0" sets it back to 0. The size is
            // read before the clear below, which is why the order matters.
            if (lastUserId.equals("0")) {
                pageOffset = 0;
            } else {
                pageOffset += refreshPersons.size();
            }
            // Clearing before the request means the list is empty after any failure, so errorMsg
            // gets the message and its retry uses pageLastUserId.
            refreshPersons.clear();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            UserActionType actionType = UserActionType.pass;
            loadedUsers = new LinkedList<>();
            // Blocking call that returns null on any network or request-building exception; that
            // counts as a connection error.
            String response = postRequest("home_page", actionType, "", false, lastUserId);
            if (response == null) {
                resultCode = 1;
                // connection error
                return false;
            }
            JSONObject json;
            // The body goes through ResponseParser.decodeText before JSON parsing; a null or blank
            // result is treated as no response.
            String responseText = ResponseParser.decodeText(response);
            if (responseText == null || responseText.trim().equals("")) {
                // connection error
                resultCode = 1;
                return false;
            } else {
                try {
                    json = new JSONObject(responseText);
                    // A missing "result" key throws JSONException and ends in code 3; any value
                    // other than "true" ends in code 2.
                    String result = json.getString("result").trim();
                    if (result.equals("true")) {

                        try {
                            JSONArray users = json.getJSONArray("list");
                            // An absent "list" also ends as code 2 through the catch below,
                            // because getJSONArray throws instead of returning null.
                            if (users == null || users.length() == 0) {
                                // there no user
                                resultCode = 2;
                                return false;
                            } else {

                                // Users go into loadedUsers, not refreshPersons, so the visible
                                // list changes only in onPostExecute.
                                ResponseParser.parseUsers(context, users, loadedUsers);

                            }
                        } catch (Exception ex) {
                            // there no user
                            resultCode = 2;
                            return false;
                        }

                        // The liked list is optional: any error here is ignored and the page still
                        // counts as a success.
                        try {
                            JSONArray likedList = json.getJSONArray("liked_list");
                            if (likedList != null && likedList.length() > 0) {
                                for (int i = 0; i < likedList.length(); i++) {
                                    JSONObject user = likedList.getJSONObject(i);
                                    String targetUserId = user.get("user_id").toString();
                                    // Ids are appended without a duplicate check, so a user liked
                                    // on several pages can appear several times; the tooltip check
                                    // only needs one match.
                                    likedUserIds.add(targetUserId);
                                }
                            }
                        } catch (Exception ex) {

                        }

                    } else {
                        // there no user
                        resultCode = 2;
                        return false;
                    }

                } catch (JSONException e) {
                    // programm error
                    resultCode = 3;
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            hideLoading();
            loadingHome = false;
            if (resultCode == 0) {
                refreshPersons.addAll(loadedUsers);
                // The server returned entries but ResponseParser kept none: the main card is
                // hidden and no message is shown, so there is nothing to tap for a retry.
                if (refreshPersons.size() == 0) {
                    findViewById(R.id.main_person_cnt).setVisibility(View.GONE);
                    errorMsg.setVisibility(View.INVISIBLE);
                } else {
                    // The first non-empty page clears must_show_tutorial; init shows the rating
                    // dialog and the home-page ad only while this flag is false.
                    if (preferences.getBoolean("must_show_tutorial", true)) {
                        prefsEditor.putBoolean("must_show_tutorial", false).commit();
                    }
                    findViewById(R.id.right_person).setVisibility(View.VISIBLE);
                    findViewById(R.id.left_person).setVisibility(View.VISIBLE);
                    findViewById(R.id.next_person).setVisibility(View.VISIBLE);
                    findViewById(R.id.main_person_cnt).setVisibility(View.VISIBLE);
                    // A new page always starts at its first user, and updateCards(true) loads the
                    // images of all four visible cards.
                    personIndex = 0;
                    updateCards(true);
                    // Preloading errors are ignored; they only mean those images are loaded later,
                    // when their card is reached.
                    try {
                        loadPreviewImages();
                    } catch (Exception ex) {

                    }
                }
            } else {
                switch (resultCode) {
                    case 1: {
                        if (refreshPersons.size() == 0) {
                            showError(getString(R.string.connection_error));
                        } else {
                            // show message
                            showMessage(getString(R.string.connection_error), "red");
                        }
                        break;
                    }
                    // No users: the card is hidden and errorMsg is made invisible, so its
                    // tap-to-retry listener does nothing.
                    case 2: {
                        // there no user
                        findViewById(R.id.main_person_cnt).setVisibility(View.GONE);
                        errorMsg.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 3: {
                        // programm error
                        if (refreshPersons.size() == 0) {
                            showError(getString(R.string.programm_error));
                        }
                        break;
                    }
                    default: {

                    }
                }
            }
        }
    }

    /**
     * Sends a single action with last_user_id "0"; used for set_action, send_wink and
     * send_instant_msg.
     */
    public String postUserAction(String api_name, UserActionType actionType, String user_action_id, boolean isWink) {
        return postRequest(api_name, actionType, user_action_id, isWink, "0");
    }

    /**
     * Builds the payload as one JSON object, encodes it with TextDecoder.encode into the single
     * form field "param", and POSTs it to baseUrl + api_name with a "token" header from
     * EasyGPS.generateSessionToken(). The call blocks until the body is read, so it belongs in a
     * task's doInBackground. Any exception while sending returns null. An exception while filling
     * the JSON stops at that key, and the object is sent as far as it got.
     */
    public String postRequest(String api_name, UserActionType actionType, String user_action_id, boolean isWink, String lastUserId) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", currentUser.user_id);
            json.put("is_wink", isWink);
            json.put("last_user_id", lastUserId);
            // Both still "0" means no location has been read this session, so the coordinates last
            // saved to user_lat and user_lng are sent instead.
            if (latitude.equals("0") && longitude.equals("0")) {
                json.put("latitude", preferences.getString("user_lat", ""));
                json.put("longitude", preferences.getString("user_lng", ""));
            } else {
                json.put("latitude", latitude);
                json.put("longitude", longitude);
            }

            // Filter fields are sent only after the user confirmed filters in the dialog; the
            // confirmed state is restored from preferences on later launches.
            if (filtersActive) {
                // ageSelected looks like "18 - 30": split on "-" and trimmed, it gives age_begin
                // "18" and age_end "30". A value without a dash throws on index 1 after age_begin
                // is already put, and the catch leaves age_end out.
                if (!ageSelected.trim().equals("")) {
                    try {
                        json.put("age_begin", ageSelected.split("-")[0].trim());
                        json.put("age_end", ageSelected.split("-")[1].trim());
                    } catch (Exception ex) {

                    }
                }

                // user_favorite
                JSONArray favorites = new JSONArray();
                for (int i = 0; i < favoriteSelected.size(); i++) {
                    favorites.put(favoriteSelected.get(i).getValueStr());
                }
                // user_favorite is sent as a string holding the array's JSON text, not as a nested
                // array.
                json.put("user_favorite", favorites.toString());

                json.put("gender", genderSelected);
                json.put("country_code", countrySelected.code);
                json.put("distance", distanceSelected);
            }

            // second_user_id is the target of the action; for home_page it is empty and actionType
            // is pass.
            json.put("second_user_id", user_action_id);
            json.put("action_id", actionType.getValueStr());

        } catch (Exception e) {

        }

        formBuilder.add("param", TextDecoder.encode(json.toString()));

        FormBody formBody = formBuilder.build();
        OkHttpClient client;
        Request.Builder request;
        Request httpRequest;
        try {
            client = new OkHttpClient();
            request = new Request.Builder();
            request = request.url(baseUrl + api_name);
            String auth = EasyGPS.generateSessionToken();
            request.addHeader("token", auth);
            request = request.post(formBody);
            httpRequest = request.build();
            // OkHttp's execute() blocks on the calling thread; a null body or any I/O error falls
            // into the catch and gives null.
            return client.newCall(httpRequest).execute().body().string();
        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Loads the images of the users at personIndex + 4 to + 8 into the five hidden preload views;
     * these are the users who move into the side and next cards on the coming advances. Each step
     * checks size > index, so a shorter list just means fewer preloads.
     */
    public void loadPreviewImages() {
        if (refreshPersons.size() > personIndex + 4) {
            Glide.with(context).load(refreshPersons.get(personIndex + 4).image1).into(preloadImage1);
        }
        if (refreshPersons.size() > personIndex + 5) {
            Glide.with(context).load(refreshPersons.get(personIndex + 5).image1).into(preloadImage2);
        }
        if (refreshPersons.size() > personIndex + 6) {
            Glide.with(context).load(refreshPersons.get(personIndex + 6).image1).into(preloadImage3);
        }
        if (refreshPersons.size() > personIndex + 7) {
            Glide.with(context).load(refreshPersons.get(personIndex + 7).image1).into(preloadImage4);
        }
        if (refreshPersons.size() > personIndex + 8) {
            Glide.with(context).load(refreshPersons.get(personIndex + 8).image1).into(preloadImage5);
        }
    }

    /**
     * Posts one like or dislike for a user and, when the response names a match, shows the match
     * dialog. matchUser starts as a stub that carries only the target id and is replaced by the
     * parsed match. Every failure code is silent, since the card has already moved on before the
     * request completes.
     */
    public class SetActionTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0; UserObject matchUser = new UserObject();

        UserActionType actionType = null;

        public SetActionTask(UserActionType actionType, String userId) {
            super();
            this.actionType = actionType;
            matchUser.user_id = userId;
            matchUser.id = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postUserAction("set_action", actionType, matchUser.user_id, false);
            if (response == null) {
                resultCode = 1;
                // error in connection
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if (responseText == null || responseText.trim().equals("")) {
                // connection error
                resultCode = 1;
                return false;
            } else {
                JSONObject json;
                try {
                    json = new JSONObject(responseText);
                    String result = json.getString("result").trim();
                    if (result.equals("true")) {
                        // A missing match_user key throws JSONException and gives code 3; the text
                        // "null" or an empty value means no match.
                        if (!json.getString("match_user").equals("null") && !json.getString("match_user").equals("")) {
                            JSONObject matchJson = json.getJSONObject("match_user");
                            matchUser = ResponseParser.parseUser(context, matchJson);
                            // Code 5 needs a parsed user with a non-empty id; anything less is
                            // treated as a plain success.
                            if (matchUser != null && !matchUser.user_id.equals("")) {
                                resultCode = 5;
                                return true;
                            }
                        }
                        resultCode = 0;
                        return true;
                    } else {
                        resultCode = 2;
                        return false;
                    }

                } catch (JSONException e) {
                    resultCode = 3;
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            switch (resultCode) {
                case 0: {

                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {

                    break;
                }
                case 5: {
                    showMatchDialog(matchUser);
                    break;
                }
                default: {

                }
            }
        }
    }

    /**
     * Posts a wink to userId and, on success, records the recipient and puts the fixed wink text
     * into chat topic chatId through chatHelper. A refusal carries remain_time_sec, which drives
     * the dialog countdown, a local notification for when the wait ends, and the rewarded-ad
     * button. busy stays true from onPreExecute to onPostExecute, so dialog taps cannot start
     * another send in between.
     */
    public class SendWinkTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0; String userId = "", chatId = "";

        /**
         * Seconds until another wink is allowed. 1 is also the value used when the field is
         * missing or cannot be parsed, and a value of 1 shows no countdown.
         */
        long remainTimeSec = 0;
        public SendWinkTask(String userId, String chatId) {
            super();
            this.userId = userId;
            this.chatId = chatId;
        }

        @Override
        protected void onPreExecute() {
            if (winkLoading != null) {
                winkLoading.setVisibility(View.VISIBLE);
            }
            busy = true;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postUserAction("send_wink", UserActionType.like, userId, true);
            if (response == null) {
                resultCode = 1;
                // error in connection
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if (responseText == null || responseText.trim().equals("")) {
                // connection error
                resultCode = 1;
                return false;
            } else {
                JSONObject json;
                try {
                    json = new JSONObject(responseText);
                    String result = json.getString("result").trim();
                    // The recipient is stored as "*id*" appended to wink_instant_user_ids, so the
                    // value grows as "*42*" then "*42**57*". The stars make the instant button's
                    // contains check match whole ids, so "*4*" never matches inside "*42*". Winks
                    // and instant messages share this one key.
                    if (result.equals("true")) {
                        // send successful

                        prefsEditor.putString("wink_instant_user_ids",
                                preferences.getString("wink_instant_user_ids", "") + "*" + userId + "*")
                                .commit();
                        resultCode = 0;
                        return true;
                    }
                    // not allowed now: read the remaining wait time
                    try {
                        String remainTime = json.getString("remain_time_sec");
                        remainTimeSec = Long.valueOf(remainTime.trim());
                    } catch (Exception ex){
                        remainTimeSec = 1;
                    }
                    // Any result other than "true" counts as a refusal for now; the remaining time
                    // decides what the dialog shows.
                    resultCode = 2;
                    return false;

                } catch (JSONException e) {
                    // programm error
                    resultCode = 3;
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            // Every outcome first clears busy and hides the wink spinner, so a failed send never
            // blocks later taps.
            busy = false;
            if (winkLoading != null) {
                winkLoading.setVisibility(View.GONE);
            }
            switch (resultCode) {
                case 0: {
                    // SEND SUCCESSFUL

                    chatHelper.sendDraft(Drafty.parse("\uD83D\uDE09"), chatId, context);
                    // archiveTopic runs 500 ms after sendDraft, through a Handler on the current
                    // thread's looper; an error while posting it is ignored.
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatHelper.archiveTopic(chatId, true);
                            }
                        }, 500);
                    } catch (Exception ex) {

                    }

                    if (instantDialog != null) {
                        instantDialog.dismiss();
                    }
                    // send successful!
                    String message = getString(R.string.wink_send_successful);
                    AppHelper.showSnackbar(message, "green", context, findViewById(R.id.toolbar));


                    break;
                }
                case 1: {
                    AppHelper.showToast(getString(R.string.connection_error), "red", context);
                    break;
                }
                case 2: {
                    // show time
                    AppHelper.showToast(getString(R.string.you_cant_send_wink_at_this_time), "red", context);
                    // Example: remain_time_sec 90 starts a 90000 ms countdown and schedules a
                    // notification 90000 ms out; 1, which is also the fallback, or a negative
                    // value shows only the toast.
                    if (remainTimeSec != 1 && remainTimeSec >= 0) {
                        if (winkCountdown != null) {
                            winkCountdown.setVisibility(View.VISIBLE);
                            winkCountdown.start(remainTimeSec * 1000);
                            AppHelper.scheduleLocalNotification(context, remainTimeSec * 1000);
                        }
                        if (winkText != null) {
                            winkText.setText(getString(R.string.you_limit_for));
                        }
                        // With ads on, the wink control is swapped for the rewarded-ad button,
                        // which repeats the wink after a reward is earned.
                        if (adsEnabled) {
                            rewardWinkBtn.setVisibility(View.VISIBLE);
                            winkContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 3: {
                    AppHelper.showToast(getString(R.string.programm_error), "red", context);
                    break;
                }
                default: {

                }
            }
        }
    }

    /**
     * Same flow as SendWinkTask for a typed message through "send_instant_msg": the same busy
     * flag, the same wink_instant_user_ids record and the same countdown rule. On success the
     * typed text itself is posted into the chat topic.
     */
    public class SendInstantMessageTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        String userId = "";
        String chatId = "";
        String messageText = "";
        long remainTimeSec = 0;

        public SendInstantMessageTask(String userId, String chatId, String messageText) {
            super();
            this.userId = userId;
            this.chatId = chatId;
            this.messageText = messageText;
        }

        @Override
        protected void onPreExecute() {
            if (sendLoading != null) {
                sendLoading.setVisibility(View.VISIBLE);
            }
            busy = true;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The request carries only the recipient and the action; the typed text reaches the
            // chat only through chatHelper.sendDraft once the server accepts.
            String response = postUserAction("send_instant_msg", UserActionType.like, userId, false);
            if (response == null) {
                resultCode = 1;
                // error in connection
                return false;
            }
            String responseText = ResponseParser.decodeText(response);
            if (responseText == null || responseText.trim().equals("")) {
                // connection error
                resultCode = 1;
                return false;
            } else {
                JSONObject json;
                try {
                    json = new JSONObject(responseText);
                    String result = json.getString("result").trim();
                    if (result.equals("true")) {
                        // send successful

                        prefsEditor.putString("wink_instant_user_ids",
                                preferences.getString("wink_instant_user_ids", "") + "*" + userId + "*")
                                .commit();
                        resultCode = 0;
                        return true;
                    }
                    // not allowed now: read the remaining wait time
                    try {
                        String remainTime = json.getString("remain_time_sec");
                        remainTimeSec = Long.valueOf(remainTime.trim());
                    } catch (Exception ex){
                        remainTimeSec = 1;
                    }
                    resultCode = 2;
                    return false;

                } catch (JSONException e) {
                    // programm error
                    resultCode = 3;
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            // As in the wink task, busy and the spinner are reset before the result is handled,
            // whatever the code.
            busy = false;
            if (sendLoading != null) {
                sendLoading.setVisibility(View.GONE);
            }
            if (resultCode == 1) {
                AppHelper.showToast(getString(R.string.connection_error), "red", context);
            } else if (resultCode == 3) {
                AppHelper.showToast(getString(R.string.programm_error), "red", context);
            } else if (resultCode == 2) {
                AppHelper.showToast(getString(R.string.you_cant_send_instant_message_at_this_time), "red", context);
                // Same rule as the wink: 1 or a negative value shows only the toast; a real wait
                // starts the countdown and the notification.
                if (remainTimeSec != 1 && remainTimeSec >= 0) {
                    if (instantCountdown != null) {
                        instantCountdown.setVisibility(View.VISIBLE);
                        instantCountdown.start(remainTimeSec * 1000);
                        AppHelper.scheduleLocalNotification(context, remainTimeSec * 1000);
                    }
                    if (instantText != null) {
                        instantText.setText(getString(R.string.you_limit_for));
                    }
                    // With ads on, the send button is replaced by the rewarded-ad button, which
                    // repeats this send after a reward.
                    if (adsEnabled) {
                        rewardInstantBtn.setVisibility(View.VISIBLE);
                        sendBtn.setVisibility(View.GONE);
                    }
                }

            } else if (resultCode == 0) {
                // SEND SUCCESSFUL
                chatHelper.sendDraft(Drafty.parse(messageText), chatId, context);
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatHelper.archiveTopic(chatId, true);
                        }
                    }, 500);
                } catch (Exception ex) {

                }

                if (instantDialog != null) {
                    instantDialog.dismiss();
                }

                // The saved draft is cleared only after a successful send. It is keyed by the
                // user this message went to.
                prefsEditor.putString("draft_instant" + userId, "").apply();

                String message = getString(R.string.short_send_successful);
                AppHelper.showSnackbar(message, "green", context, findViewById(R.id.toolbar));
            }
        }
    }

    /**
     * Hides any earlier error text while the spinner shows; showError or showMessage brings it
     * back after the load.
     */
    public void showLoading() {
        errorMsg.setVisibility(View.GONE);
        findViewById(R.id.loading_cnt).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading_cnt).setVisibility(View.GONE);
    }

    public void showError(String message) {
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(message);
    }

    /**
     * Counts advances in the admob_like preference and shows an interstitial from the tenth count
     * once one has loaded. From the eighth count, a load starts whenever no ad is held; from the
     * tenth, a held ad is shown and dropped and the count reset to 0. Example: advances 1 to 7
     * only count, the eighth starts a load, and the tenth shows the ad if it has arrived,
     * otherwise a later advance does. Nothing counts until MobileAds has initialized.
     */
    public void showLikeInterstitialAd() {
        if (!adsReady) {
            return;
        }
        int click = preferences.getInt("admob_like", 0);
        click += 1;
        prefsEditor.putInt("admob_like", click).commit();
        if (click >= 8 && likeInterstitialAd == null && adsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, getString(R.string.admob_unit_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            likeInterstitialAd = interstitialAd;
                        }
                    });
        }
        if (click >= 10 && likeInterstitialAd != null) {
            prefsEditor.putInt("admob_like", 0).commit();
            likeInterstitialAd.show((Activity) context);
            likeInterstitialAd = null;
        }
    }

    /**
     * Reads the admob preference and initializes MobileAds; the interstitial helpers and their
     * counters do nothing until the completion callback sets adsReady.
     */
    public void initAds() {
        adsEnabled = preferences.getBoolean("admob", true);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adsReady = true;
            }
        });
    }

    /**
     * Unlike showError, also raises a snackbar under the toolbar with the given colour name.
     */
    public void showMessage(String message, String type) {
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(message);
        AppHelper.showSnackbar(message, type, context, findViewById(R.id.toolbar));
    }

    /**
     * Used only for the settings check in init_with_permission; the tracker itself is configured
     * separately with 4000 and 1000 ms.
     */
    protected LocationRequest createLocationRequest() {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Checks that the device's location settings fit a high-accuracy request. Success starts
     * updates; a resolvable failure opens the system dialog with request code 444, whose answer
     * reaches onActivityResult; any other failure, or a failure to open the dialog, starts updates
     * anyway.
     */
    public void init_with_permission() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        Task<LocationSettingsResponse> task = LocationServices
                .getSettingsClient(this).checkLocationSettings(builder.build());

        task
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        init_with_permission_high_accuracy();
                    }
                });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult((Activity) context, 444);
                    } catch (IntentSender.SendIntentException sendEx) {
                        init_with_permission_high_accuracy();
                    }
                } else {
                    init_with_permission_high_accuracy();
                }
            }
        });
    }

    /**
     * Replaces any running tracker with a new one and keeps only the first position reported
     * during this activity. locationSet blocks later readings, so latitude and longitude stay at
     * that first position while updates keep running until onDestroy. The position is also written
     * to user_lat and user_lng, which postRequest uses whenever the in-memory values are still
     * "0".
     */
    public void init_with_permission_high_accuracy() {

        // Stopping the old tracker first keeps repeated calls, such as the one after the settings
        // dialog, from leaving two trackers running.
        if (locationProvider != null)
            locationProvider.stopUpdates();
        locationProvider = new geo.location.tracker.client.LocationTracker(this);
        locationProvider.configure(4000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationProvider.startUpdates(new geo.location.tracker.client.LocationTrackerListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (!locationSet) {
                        locationSet = true;
                        // Coordinates are kept as text because postRequest and showCurrentPerson
                        // compare them with "0" and send them as strings.
                        latitude = location.getLatitude() + "";
                        longitude = location.getLongitude() + "";
                        prefsEditor.putString("user_lat", latitude).commit();
                        prefsEditor.putString("user_lng", longitude).commit();
                    }

                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Counts taps in admob_conversation. Taps below the fifth, or any tap without a loaded ad,
     * open ChatsActivity directly, and from the fourth tap a load starts if none is pending. At 5
     * or more with an ad held, the count resets and the ad shows instead, and ChatsActivity opens
     * from onAdDismissedFullScreenContent. Example: taps 1 to 3 open chats, tap 4 starts a load
     * and opens chats, tap 5 shows the ad if it has arrived. Before MobileAds reports ready, a tap
     * returns without opening anything.
     */
    public void openChatsWithAd() {
        if (!adsReady) {
            return;
        }
        int click = preferences.getInt("admob_conversation", 0);
        click += 1;
        prefsEditor.putInt("admob_conversation", click).commit();
        if (click >= 5 && chatInterstitialAd != null) {
            prefsEditor.putInt("admob_conversation", 0).commit();
            chatInterstitialAd.show((Activity) context);
        } else {
            // chatLoading keeps a second load from starting while one is pending and is cleared on
            // both load outcomes.
            if (click >= 4 && !chatLoading && adsEnabled) {
                chatLoading = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getString(R.string.admob_unit_id), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                chatInterstitialAd = interstitialAd;
                                chatLoading = false;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // The ad field is cleared when the ad is shown or
                                        // dismissed, so the next threshold needs a fresh load.
                                        chatInterstitialAd = null;
                                        Intent intent = new Intent(context, ChatsActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        chatInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                chatLoading = false;
                            }
                        });
            }
            // Reached on every tap that does not show an ad, including the one that starts a load.
            Intent intent = new Intent(context, ChatsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same counting as openChatsWithAd, with its own admob_explore counter, ad field and loading
     * flag, ending in ExploreListActivity.
     */
    public void openExploreWithAd() {
        if (!adsReady) {
            return;
        }
        int click = preferences.getInt("admob_explore", 0);
        click += 1;
        prefsEditor.putInt("admob_explore", click).commit();
        if (click >= 5 && exploreInterstitialAd != null) {
            prefsEditor.putInt("admob_explore", 0).commit();
            exploreInterstitialAd.show((Activity) context);
        } else {
            if (click >= 4 && !exploreLoading && adsEnabled) {
                exploreLoading = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getString(R.string.admob_unit_id), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                exploreInterstitialAd = interstitialAd;
                                exploreLoading = false;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exploreInterstitialAd = null;
                                        Intent intent = new Intent(context, ExploreListActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        exploreInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                exploreLoading = false;
                            }
                        });
            }
            Intent intent = new Intent(context, ExploreListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same counting as openChatsWithAd, with its own admob_nearby counter, ad field and loading
     * flag, ending in MapActivity; the map button calls it only after location permission is
     * granted.
     */
    public void openMapWithAd() {
        if (!adsReady) {
            return;
        }
        int click = preferences.getInt("admob_nearby", 0);
        click += 1;
        prefsEditor.putInt("admob_nearby", click).commit();
        if (click >= 5 && mapInterstitialAd != null) {
            prefsEditor.putInt("admob_nearby", 0).commit();
            mapInterstitialAd.show((Activity) context);
        } else {
            if (click >= 4 && !mapLoading && adsEnabled) {
                mapLoading = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getString(R.string.admob_unit_id), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                mapInterstitialAd = interstitialAd;
                                mapLoading = false;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        mapInterstitialAd = null;
                                        Intent intent = new Intent(context, MapActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        mapInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                mapLoading = false;
                            }
                        });
            }
            Intent intent = new Intent(context, MapActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Fills or clears the main card's details. On show it sets the verified badge, the profile
     * country's flag, a second flag for the country geocoded from the person's coordinates when
     * that differs, and then the name, age, distance and liked-you tooltip. Errors in the
     * name-to-tooltip section are swallowed, leaving whatever was set before the failure.
     */
    public void showCurrentPerson(boolean show) {
        if (show) {
            findViewById(R.id.like_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.dislike_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.vip_verify_cnt).setVisibility(View.VISIBLE);
            // The buttons are shown even with no person; the method then stops before touching any
            // detail.
            if (currentPerson == null) {
                return;
            }
            findViewById(R.id.vip_cnt).setVisibility(View.GONE);
            // is_verified may arrive as "1" or "true"; both count as verified.
            if (currentPerson.is_verified.equals("1") || currentPerson.is_verified.equals("true")) {
                findViewById(R.id.verify_cnt).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.verify_cnt).setVisibility(View.GONE);
            }
            findViewById(R.id.flag_cnt).setVisibility(View.VISIBLE);
            Glide.with(context).load(currentPerson.country.flag_image).into((CircleImageView) findViewById(R.id.flag_iv));
            try {
                findViewById(R.id.flag_cnt2).setVisibility(View.GONE);
                // Parse errors in the coordinates, a geocoder code missing from the table or a
                // missing country all fall into the catch, which keeps the second flag hidden.
                String code = GeocodeListBuilder.getCountryId(context, Double.valueOf(currentPerson.latitude.trim()),
                        Double.valueOf(currentPerson.longitude.trim()));
                // The geocoder gives a three-letter code that is mapped back to the two-letter
                // form through the table built in loadCountryCodes.
                String iso2Code = toIso2Code(code);
                CountryObject countryObject = AppHelper.getCountryByCode(context, iso2Code);
                findViewById(R.id.flag_cnt2).setVisibility(View.VISIBLE);
                Glide.with(context).load(countryObject.flag_image).into((CircleImageView) findViewById(R.id.flag_iv2));
                // The second flag is hidden again when it shows the same image as the profile
                // country, so a flag is added only for a differing location.
                if (countryObject.flag_image.equals(currentPerson.country.flag_image)) {
                    findViewById(R.id.flag_cnt2).setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                findViewById(R.id.flag_cnt2).setVisibility(View.GONE);
            }

            try {
                String name = currentPerson.full_name;
                ((TextView) findViewById(R.id.name_tv)).setText(name);
                ((TextView) findViewById(R.id.age_tv)).setText(" , " + currentPerson.age);
                ((TextView) findViewById(R.id.distance_tv)).setText("");
                findViewById(R.id.distance_iv).setVisibility(View.GONE);
                // Device coordinates come first; the account's saved latitude is used only when
                // the device has none, and when both are "0" the distance stays hidden.
                if (!latitude.equals("0") || !(currentUser.latitude.equals("0"))) {
                    float distance = 0;
                    if (!latitude.equals("0")) {
                        distance = AppHelper.distanceBetween(latitude, longitude, currentPerson.latitude, currentPerson.longitude);
                    } else {
                        distance = AppHelper.distanceBetween(currentUser.latitude, currentUser.longitude, currentPerson.latitude, currentPerson.longitude);
                    }
                    if (distance == 0) {
                        // distance unknown, leave it hidden
                    } else {
                        String distStr = "";
                        // The result is handled as metres and cut, not rounded, to tenths.
                        // Example: 1234.5 gives 1.2345 km, 12 tenths, shown as 1.2 km; 850 is
                        // under 1 km and is shown as 850 with the metres text.
                        float distanceKm = distance / 1000;
                        int distanceTenths = (int) (distanceKm * 10);
                        // round down to one decimal place
                        float roundedKm = distanceTenths / 10.0F;

                        findViewById(R.id.distance_iv).setVisibility(View.VISIBLE);
                        if (distanceKm < 1) {
                            distStr = ((int) distance) + " " + getString(R.string.meters_away);
                        } else {
                            distStr = roundedKm + " " + getString(R.string.kilometers_away);
                        }

                        ((TextView) findViewById(R.id.distance_tv)).setText(distStr);
                    }
                }

                ((TextView) findViewById(R.id.tooltip_tv)).setText(currentPerson.first_name + " " + getString(R.string.tooltip_like));
                findViewById(R.id.tooltip_cnt).setVisibility(View.INVISIBLE);
                // The tooltip appears when the main person's id is among the ids from the server's
                // liked_list.
                if (likedUserIds.size() > 0) {
                    for (int i = 0; i < likedUserIds.size(); i++) {
                        if (currentPerson.user_id.equals(likedUserIds.get(i))) {
                            findViewById(R.id.tooltip_cnt).setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }

        } else {

            // Clears the texts and hides the flags and the tooltip; the like and dislike buttons
            // are not touched here, and the like and skip paths hide them themselves.
            findViewById(R.id.vip_verify_cnt).setVisibility(View.GONE);
            findViewById(R.id.flag_cnt).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.name_tv)).setText("");
            ((TextView) findViewById(R.id.age_tv)).setText("");
            ((TextView) findViewById(R.id.distance_tv)).setText("");
            findViewById(R.id.distance_iv).setVisibility(View.GONE);
            findViewById(R.id.flag_cnt2).setVisibility(View.GONE);
            findViewById(R.id.tooltip_cnt).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Grows a copy of the upcoming user's image from the next card's size to the main card's size
     * after a delay, while the real main image keeps the departing user. A temporary
     * RoundedImageView in main_person_cnt2 is scaled about the main container's centre and rounded
     * from a circle to the main corner radius over 300 ms. When that ends, the real main image
     * switches to the captured user, the copy fades over 100 ms and is removed, and
     * showCurrentPerson fills the details. It must run before personIndex advances, since it reads
     * nextUser and currentPerson as they stand before updateCards.
     */
    public void animateMainPerson(int duration_ms) {
        int next_width = findViewById(R.id.next_person).getWidth();
        int next_height = findViewById(R.id.next_person).getHeight();

        View movingPerson = inflatePersonView("main");
        Glide.with(context).load(nextUser.image1).into((RoundedImageView) movingPerson);
        Glide.with(context).load(currentPerson.image1).into(mainPersonImage);

        View desPerson = (findViewById(R.id.main_person_cnt));
        float target_corner_px = ((RoundedImageView) findViewById(R.id.main_person_iv)).getCornerRadius();
        movingPerson.setVisibility(View.INVISIBLE);
        final View mPerson = movingPerson;
        // Captured now because updateCards reassigns nextUser right after the callers' animations
        // start, long before this animation ends.
        final UserObject person = nextUser;
        final View mainCnt = desPerson;

        int w = desPerson.getWidth();
        if (w < desPerson.getHeight()) {
            w = desPerson.getHeight();
        }
        // Half the longer side gives a circular start. Example: a 400 by 500 container starts at a
        // 250 px corner.
        float start_corner_px = w / 2;

        // Example: a 100 px next card over a 400 px main container gives a start scale of 0.25,
        // growing to 1.
        double xScale = ((double) next_width) / desPerson.getWidth();
        double yScale = ((double) next_height) / desPerson.getHeight();

        movingPerson.setPivotX(findViewById(R.id.main_person_cnt).getWidth() / 2.0F);
        movingPerson.setPivotY(findViewById(R.id.main_person_cnt).getHeight() / 2.0F);

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(movingPerson, "scaleX", (float) xScale, 1f);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(movingPerson, "scaleY", (float) yScale, 1f);


        ValueAnimator cornerAnimation = ValueAnimator.ofInt(
                (int) start_corner_px,
                (int) target_corner_px);
        cornerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int corner = (int) animation.getAnimatedValue();
                ((RoundedImageView) mPerson).setCornerRadius(corner);
            }
        });

        cornerAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The main container's elevation is raised to 9, and the copy is revealed only
                // when the delayed animation actually starts.
                ViewCompat.setElevation(mainCnt, 9);
                mPerson.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Glide.with(context).load(person.image1).centerCrop().into(mainPersonImage);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mPerson, "alpha", 0);
                alphaAnim.setDuration(100);
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // remove mPerson from parent
                        if (mPerson.getParent() != null) {
                            ((ViewGroup) mPerson.getParent()).removeView(mPerson);
                        }
                        // By now updateCards has made the moved user currentPerson, so these
                        // details match the image just loaded.
                        showCurrentPerson(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaAnim.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // All three animators share the start delay, which animateNextToMain sets to the length of
        // its own 700 ms move, so the growth follows the slide.
        cornerAnimation.setStartDelay(duration_ms);
        cornerAnimation.setDuration(300);
        cornerAnimation.start();

        xAnim.setStartDelay(duration_ms);
        xAnim.setDuration(300);
        xAnim.start();
        yAnim.setStartDelay(duration_ms);
        yAnim.setDuration(300);
        yAnim.start();
    }

    /**
     * Slides a copy of the next card from its place to the centre of the main card over 700 ms,
     * then hands over to animateMainPerson with a 700 ms delay. The real next card is faded to
     * alpha 0 at once, so only the copy is seen moving; updateCards or animateSidePerson restores
     * it. The copy is removed when the horizontal slide ends.
     */
    public void animateNextToMain() {
        int next_width = findViewById(R.id.next_person).getWidth();
        int next_height = findViewById(R.id.next_person).getHeight();

        int next_top = findViewById(R.id.next_person).getTop();
        int next_left = findViewById(R.id.next_person).getLeft();
        View desPerson = (findViewById(R.id.main_person_cnt));
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.next_person), "alpha", 0);
        alphaAnim.setDuration(1);
        alphaAnim.start();
        View movingPerson = inflatePersonView("center");


        CircleImageView ci = movingPerson.findViewById(R.id.next_person_iv);

        Glide.with(context).load(nextUser.image1).into(ci);
        // Reloads the departing user into the main image so it stays visible under the moving copy
        // until the growth ends.
        Glide.with(context).load(currentPerson.image1).into(mainPersonImage);
        final View mPerson = movingPerson;

        // The target is the main container's centre minus half the next card. Example: main left 0
        // and width 400 give a centre of 200; a 100 px next card gives endX 150; with next_left
        // 300 the copy moves by px -150.
        int endX = desPerson.getLeft() + desPerson.getWidth() / 2;
        endX -= next_width / 2;

        int endY = desPerson.getTop() + desPerson.getHeight() / 2;
        endY -= next_height / 2;

        int px, py;
        px = endX - next_left;
        py = endY - next_top;

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(movingPerson, "translationX", px);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(movingPerson, "translationY", py);

        xAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove mPerson from parent
                if (mPerson.getParent() != null) {
                    ((ViewGroup) mPerson.getParent()).removeView(mPerson);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        xAnim.setDuration(700);
        xAnim.start();
        yAnim.setDuration(700);
        yAnim.start();

        animateMainPerson(700);
    }

    /**
     * Moves a copy of the right or left card onto the next card's spot over 700 ms, scaling it to
     * the next card's width. Before moving, the real side card is refilled with the user at
     * personIndex + 4, who becomes that side card after the advance, or hidden when the list is
     * too short. When the scale ends, the real next card is restored and given the moved user's
     * image, and the copy fades over 1000 ms and is removed.
     */
    public void animateSidePerson(boolean isRight) {

        UserObject sidePerson = new UserObject();
        final int next_width, next_height, inner_left, inner_top;
        if (isRight) {
            sidePerson = rightUser;
            // Fewer than personIndex + 5 users means nobody will take this side after the advance.
            if (refreshPersons.size() < personIndex + 5) {
                findViewById(R.id.right_person).setVisibility(View.INVISIBLE);
            } else {
                Glide.with(context).load(refreshPersons.get(personIndex + 4).image1).into(rightPersonImage);
            }
            next_width = findViewById(R.id.right_person).getWidth();
            next_height = findViewById(R.id.right_person).getHeight();
            inner_top = findViewById(R.id.right_person).getTop();
            inner_left = findViewById(R.id.right_person).getLeft();
        } else {
            sidePerson = leftUser;
            if (refreshPersons.size() < personIndex + 5) {
                findViewById(R.id.left_person).setVisibility(View.INVISIBLE);
            } else {
                Glide.with(context).load(refreshPersons.get(personIndex + 4).image1).into(leftPersonImage);
            }
            next_width = findViewById(R.id.left_person).getWidth();
            next_height = findViewById(R.id.left_person).getHeight();
            inner_top = findViewById(R.id.left_person).getTop();
            inner_left = findViewById(R.id.left_person).getLeft();
        }

        View desPerson = (findViewById(R.id.next_person));

        View movingPerson;
        movingPerson = inflatePersonView(isRight ? "right" : "left");
        if(isRight)
        {
            // right_person_iv
            CircleImageView ci = movingPerson.findViewById(R.id.right_person_iv);
            Glide.with(context).load(rightUser.image1).into(ci);
        }
        else
        {
            CircleImageView ci = movingPerson.findViewById(R.id.left_person_iv);
            Glide.with(context).load(leftUser.image1).into(ci);
        }
        final View mPerson = movingPerson;
        final UserObject person = sidePerson;
        // the same width ratio scales both axes
        double xScale = (desPerson.getWidth()) / (double) next_width;

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(movingPerson, "scaleX", (float) xScale);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(movingPerson, "scaleY", (float) xScale);


        // Scaling happens about the view's centre, so its left edge shifts by width * (1 - scale)
        // / 2, and the translation subtracts that shift. Example: a 60 px side card growing to 100
        // px has scale 1.667 and sx -0.333, so it moves 20 px further than the gap between the two
        // left edges.
        double sx = (1 - xScale) / 2;

        int desLeft = desPerson.getLeft();
        desLeft -= inner_left;
        int desTop = desPerson.getTop();
        desTop -= inner_top;

        ObjectAnimator xAnim2 = ObjectAnimator.ofFloat(movingPerson, "translationX", (float) (desLeft - (next_width * sx)));
        ObjectAnimator yAnim2 = ObjectAnimator.ofFloat(movingPerson, "translationY", (float) (desTop - (next_height * sx)));


        xAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The real next card was faded by animateNextToMain; it is restored here so that
                // the copy fades out over it.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.next_person), "alpha", 1);
                alphaAnim.setDuration(1);
                alphaAnim.start();
                Glide.with(context).load(person.image1).into(nextPersonImage);

                ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(mPerson, "alpha", 0);
                alphaAnim1.setDuration(1000);
                alphaAnim1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // remove mPerson from parent
                        if (mPerson.getParent() != null) {
                            ((ViewGroup) mPerson.getParent()).removeView(mPerson);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaAnim1.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        xAnim2.setDuration(700);
        xAnim2.start();
        yAnim2.setDuration(700);
        yAnim2.start();
        xAnim.setDuration(700);
        xAnim.start();
        yAnim.setDuration(700);
        yAnim.start();


    }

    /**
     * Inflates the whole home layout again only to take one fresh card view out of it, detaches
     * that view from the throwaway tree and adds it to the live screen. "center", "right" and
     * "left" go into main_container; any other value gives the main image in main_person_cnt2. The
     * caller owns the returned view and removes it when its animation ends.
     */
    public View inflatePersonView(String whichPerson) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View homeLayout = inflater.inflate(R.layout.home_layout1, null);
        View personView;
        if (whichPerson.equals("center")) {
            personView = homeLayout.findViewById(R.id.next_person);
            if (personView.getParent() != null) {
                ((ViewGroup) personView.getParent()).removeView(personView);
            }
            ((RelativeLayout) findViewById(R.id.main_container)).addView(personView);
        } else if (whichPerson.equals("right")) {
            personView = homeLayout.findViewById(R.id.right_person);
            if (personView.getParent() != null) {
                ((ViewGroup) personView.getParent()).removeView(personView);
            }
            ((RelativeLayout) findViewById(R.id.main_container)).addView(personView);
        } else if (whichPerson.equals("left")) {
            personView = homeLayout.findViewById(R.id.left_person);
            if (personView.getParent() != null) {
                ((ViewGroup) personView.getParent()).removeView(personView);
            }
            ((RelativeLayout) findViewById(R.id.main_container)).addView(personView);
        } else {
            personView = homeLayout.findViewById(R.id.main_person_iv);
            if (personView.getParent() != null) {
                ((ViewGroup) personView.getParent()).removeView(personView);
            }
            ((RelativeLayout) findViewById(R.id.main_person_cnt2)).addView(personView);
        }
        return personView;
    }

    /**
     * Pops the given drawable over the card: it scales from 0.1 to full size about its centre
     * while fading from opaque to clear, all over 500 ms.
     */
    public void showEffect(int res_id) {
        ImageView effect_image = findViewById(R.id.effect_image);
        effect_image.setImageResource(res_id);
        effect_image.setPivotX(effect_image.getWidth() / 2);
        effect_image.setPivotY(effect_image.getHeight() / 2);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(effect_image, "alpha", 1, 0);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(effect_image, "scaleX", 0.1f, 1f);
        xAnim.setDuration(500);
        xAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(effect_image, "scaleY", 0.1f, 1f);
        yAnim.setDuration(500);
        yAnim.setInterpolator(new DecelerateInterpolator());
        xAnim.start();
        yAnim.start();
        alphaAnim.start();
    }

    /**
     * Moves past the main card the same way as a like, but with the dislike effect. actionDone is
     * true when the profile screen already recorded an action (result 403), and then no dislike is
     * posted. Animations start before personIndex moves because they read the cards for the
     * current index. Once the list runs out, the no-user text shows and the next page is requested
     * after the last user in the list.
     */
    public void skipPerson(boolean actionDone) {
        if (currentPerson == null) {
            return;
        }
        findViewById(R.id.tooltip_cnt).setVisibility(View.INVISIBLE);
        if (!actionDone) {
            new SetActionTask(UserActionType.dislike, currentPerson.user_id).execute();
        }
        showCurrentPerson(false);
        showEffect(R.drawable.show_dislike);
        findViewById(R.id.like_btn).setVisibility(View.GONE);
        findViewById(R.id.dislike_btn).setVisibility(View.GONE);
        // On an even index the right card moves into the next slot, on an odd one the left,
        // matching the side that updateCards refills from +3.
        if (personIndex % 2 == 0) {
            if (rightUser != null) {
                animateSidePerson(true);
            }
            if (nextUser != null) {
                animateNextToMain();
            }
        } else {
            if (leftUser != null) {
                animateSidePerson(false);
            }
            if (nextUser != null) {
                animateNextToMain();
            }
        }
        personIndex += 1;
        updateCards(false);
        try {
            loadPreviewImages();
        } catch (Exception ex) {

        }
        // A null currentPerson after the advance means this page is used up.
        if (currentPerson == null) {
            findViewById(R.id.main_person_cnt).setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);
            errorMsg.setText(getString(R.string.no_user));
            if (!loadingHome) {
                // The list still holds the user just skipped, so getLast has an element to return.
                new LoadHomeTask(refreshPersons.getLast().user_id).execute();
            }
        }
    }

    /**
     * Wires the screen once the login check has passed: binds views and restores saved filters,
     * shows the rating dialog on starts after the first filled page, attaches every button, asks
     * for location permission, starts the first page load, sets up ads and logs in to chat. The
     * first LoadHomeTask starts from "0" right after the permission request is made, without
     * waiting for a location, so that page is requested with whatever coordinates are known then.
     */
    private void init() {
        mainPersonImage = findViewById(R.id.main_person_iv);
        nextPersonImage = findViewById(R.id.next_person_iv);
        rightPersonImage = findViewById(R.id.right_person_iv);
        leftPersonImage = findViewById(R.id.left_person_iv);
        errorMsg = findViewById(R.id.error_msg);
        refreshPersons = new LinkedList<>();
        likedUserIds = new LinkedList<>();
        currentUser = new UserObject();
        findViewById(R.id.filter_indicator).setVisibility(View.GONE);
        try {
            currentUser = UserObject.get_current_user(context);
        } catch (Exception ex) {

        }
        currentUser = UserObject.get_current_user(context);
        try {
            // A caller may pass lat and lng; a missing extra falls back to "0", meaning no
            // location.
            if (getIntent().getBooleanExtra("lat_lng_exist", false)) {
                latitude = getIntent().getStringExtra("lat");
                longitude = getIntent().getStringExtra("lng");
                if (latitude == null) {
                    latitude = "0";
                }
                if (longitude == null) {
                    longitude = "0";
                }
            }
        } catch (Exception ex) {
        }
        // Restores the committed filters saved by the dialog's confirm or cancel; filter_indicator
        // mirrors whether they are active.
        filtersActive = preferences.getBoolean("is_filtered", false);
        distanceSelected = preferences.getString("filter_selected_distance", "");
        ageSelected = preferences.getString("filter_selected_age", "");
        genderSelected = preferences.getString("filter_selected_gender", "");
        try {
            countrySelected = new Gson().fromJson(preferences.getString("filter_selected_country", ""), CountryObject.class);
        } catch (Exception ex) {

        }
        Type favoriteListType = new TypeToken<LinkedList<FavoriteType>>() {
        }.getType();
        // Gson gives null for an empty saved string, so the fallback below keeps the list non-null
        // for postRequest and the dialog.
        favoriteSelected = new Gson().fromJson(preferences.getString("filter_selected_user_favorite",
                ""), favoriteListType);
        if (favoriteSelected == null) {
            favoriteSelected = new LinkedList<>();
        }
        if (filtersActive) {
            findViewById(R.id.filter_indicator).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.filter_indicator).setVisibility(View.GONE);
        }

        // must_show_tutorial turns false after the first non-empty page, so the rating dialog and
        // the home-page ad appear on later starts, not on the very first.
        if (!preferences.getBoolean("must_show_tutorial",true)) {
            // show rate
            final com.codemybrainsout.ratingdialog.RatingDialog.Builder ratingDialog = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(this);
            ratingDialog.threshold(3);
            ratingDialog.title(getString(R.string.rate_us_title));
            ratingDialog.titleTextColor(R.color.black);
            ratingDialog.positiveButtonText(getString(R.string.not_now));
            ratingDialog.negativeButtonText(getString(R.string.never));
            ratingDialog.positiveButtonTextColor(R.color.color_primary);
            ratingDialog.negativeButtonTextColor(R.color.grey_500);
            ratingDialog.ratingBarColor(R.color.ratingbar_color);
            ratingDialog.playstoreUrl(AppConfig.getPlayStoreUrl());
            ratingDialog.onThresholdCleared(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingThresholdClearedListener() {
                @Override
                public void onThresholdCleared(com.codemybrainsout.ratingdialog.RatingDialog dialog, float rating, boolean thankYouDialog) {
                    // Example: a rating of 3 gets the low-rate toast, while 4 opens the store
                    // page; either way the dialog is dismissed.
                    if (rating >= 3.5) {
                        String storeUrl = AppConfig.getPlayStoreUrl();
                        Uri uri = Uri.parse(storeUrl);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context,
                                    "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.low_rate_message), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            ratingDialog.build().show();

            // show ads
            new AdvertiseManager(context).showAdvertise(AdvertisePage.HomePage);

        }

        // drawer events
        findViewById(R.id.drawer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        findViewById(R.id.menu_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.drawer_menu).getVisibility() == View.VISIBLE) {
                    toggleDrawer();
                }
            }
        });

        // error message click event
        errorMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry runs only when no load is running and the message is showing: with users
                // still in the list it continues after the last one, otherwise it repeats the page
                // saved in pageLastUserId.
                if (loadingHome == false && errorMsg.getVisibility() == View.VISIBLE) {
                    // reload list
                    if (refreshPersons.size() > 0) {
                        new LoadHomeTask(refreshPersons.getLast().user_id).execute();
                    } else {
                        new LoadHomeTask(pageLastUserId).execute();
                    }
                }
            }
        });
        preloadImage1 = findViewById(R.id.pre_load_image1);
        preloadImage2 = findViewById(R.id.pre_load_image2);
        preloadImage3 = findViewById(R.id.pre_load_image3);
        preloadImage4 = findViewById(R.id.pre_load_image4);
        preloadImage5 = findViewById(R.id.pre_load_image5);
        findViewById(R.id.effect_image).setAlpha(0);
        findViewById(R.id.right_person).setVisibility(View.INVISIBLE);
        findViewById(R.id.left_person).setVisibility(View.INVISIBLE);
        findViewById(R.id.next_person).setVisibility(View.INVISIBLE);
        findViewById(R.id.distance_iv).setVisibility(View.GONE);
        showCurrentPerson(false);
        new PushRegistrar(context);

        // Location updates start only after the permission is granted; a denial leaves latitude
        // and longitude as they are.
        Permissions.check(this, Manifest.permission.ACCESS_FINE_LOCATION, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
            }

            @Override
            public void onGranted() {
                // all permissions granted
                init_with_permission();
            }
        });

        // call load home
        new LoadHomeTask("0").execute();


        // Like flow: posts the like, hides the buttons, runs the card animations for the current
        // index, then moves personIndex on and refreshes the cards. The animations read the card
        // fields before updateCards changes them, so this order has to stay.
        findViewById(R.id.like_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPerson == null) {
                    return;
                }
                findViewById(R.id.tooltip_cnt).setVisibility(View.INVISIBLE);
                new SetActionTask(UserActionType.like, currentPerson.user_id).execute();
                showCurrentPerson(false);
                showEffect(R.drawable.show_like);
                findViewById(R.id.like_btn).setVisibility(View.GONE);
                findViewById(R.id.dislike_btn).setVisibility(View.GONE);
                if (personIndex % 2 == 0) {
                    if (rightUser != null) {
                        animateSidePerson(true);
                    }
                    if (nextUser != null) {
                        animateNextToMain();
                    }
                } else {
                    if (leftUser != null) {
                        animateSidePerson(false);
                    }
                    if (nextUser != null) {
                        animateNextToMain();
                    }
                }
                personIndex += 1;
                updateCards(false);
                try {
                    loadPreviewImages();
                } catch (Exception ex) {

                }
                if (currentPerson == null) {

                    findViewById(R.id.main_person_cnt).setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    errorMsg.setText(getString(R.string.no_user));

                    if (loadingHome == false) {
                        // load new home page
                        new LoadHomeTask(refreshPersons.getLast().user_id).execute();
                    }
                }
            }
        });
        findViewById(R.id.dislike_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipPerson(false);
            }
        });
        findViewById(R.id.clickview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile opens only while the buttons show, which is not the case during a
                // card animation; a RESULT_OK under request 403 means an action was taken there,
                // and the card is then skipped without posting.
                if (findViewById(R.id.like_btn).getVisibility() != View.VISIBLE) {
                    return;
                }

                if (currentPerson != null) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("data", new Gson().toJson(currentPerson));
                    startActivityForResult(intent, 403);
                }
            }
        });
        findViewById(R.id.explore_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExploreWithAd();
            }
        });

        findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        findViewById(R.id.profile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChatsWithAd();
            }
        });

        findViewById(R.id.instant_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPerson == null) {
                    return;
                }
                // One wink or instant message per recipient from this device: a recipient already
                // in wink_instant_user_ids gets a message instead of the dialog.
                String wink_instant_ids = preferences.getString("wink_instant_user_ids", "");
                if (wink_instant_ids.contains("*" + currentPerson.user_id + "*")) {
                    showMessage(getString((R.string.you_have_sent_instant_message)), "red");
                } else {
                    showInstantMessageDialog();
                }
            }
        });

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CacheCleaner.clean();
                new ShareTask(context, "http://app.example/sharepic/share_pic.png",
                        getString(R.string.share_app), findViewById(R.id.loading_share), findViewById(R.id.share_iv)).execute();
            }
        });

        findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market scheme is tried first; if no app handles it, the web store page
                    // for this package opens instead, and any other failure is ignored.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        startActivity(intent);
                    }
                } catch (Exception ex) {

                }
            }
        });

        findViewById(R.id.menu_profile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NotificationListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The map needs fine location; a denial shows a toast and the map does not open.
                Permissions.check(context, Manifest.permission.ACCESS_FINE_LOCATION, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(HomeActivity2.this.context, getString(R.string.error_permission_location), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onGranted() {
                        // all permissions granted
                        openMapWithAd();
                    }
                });
            }
        });

        findViewById(R.id.support_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SupportActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.about_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
            }
        });
        initAds();

        loadBannerAd();

        // Login to chat server
        chatHelper = new ChatHelper(this);
        // Chat login uses the chlogin and chpass stored in the current user record.
        chatHelper.loginUser(currentUser.chlogin, currentUser.full_name, currentUser.chpass);
        chatListener = new ChatHelper.EmptyChatListener();
        // ChatEvents.attach runs 1.5 s later on the main looper; onResume also attaches, which
        // covers later returns to this screen.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ChatEvents.attach((Activity) context, chatListener);
            }
        }.sendEmptyMessageDelayed(0, 1500);

        // Recovery runs only when the user record's recover_conversation is "1"; both callbacks
        // are empty, so this screen never waits on it.
        if (currentUser.recover_conversation.equals("1")) {

            RecoverChatManager bgTask = new RecoverChatManager(currentUser);
            bgTask.setListener(new RecoverChatManager.RecoverCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError() {

                }
            });
            bgTask.recoverConversations();
        }


        new CountryHelper(context);

    }

    /**
     * 444 is the location-settings dialog, and updates start whatever the user chose there. 403 is
     * the profile screen; RESULT_OK skips the card without posting a dislike.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 444) {
            if (resultCode == Activity.RESULT_OK) {
                init_with_permission_high_accuracy();
            } else {
                init_with_permission_high_accuracy();
            }
        } else if (requestCode == 403 && resultCode == Activity.RESULT_OK) {
            skipPerson(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout1);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        context = this;
        // init Vars
        preferences = getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        baseUrl = AppConfig.getBaseUrl();
        loadCountryCodes();

        // Without a stored login, the activity hands off to LoginRedirector.logout and skips init,
        // so none of the views, lists or listeners are set up.
        if (!preferences.getBoolean("login", false)) {
            new LoginRedirector(context).logout();
            return;
        }

        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the filter dialog over working copies: they start from the committed filters when
     * filters are active, otherwise from empty values. The toggles, seek bars and country grid
     * edit only the working copies. Confirm commits and saves them, cancel clears both sets and
     * saves that, and either one reloads from the first page; a tap on the background dismisses
     * with nothing saved.
     */
    public void showFilterDialog() {
        if (filtersActive) {
            genderFilter = genderSelected;
            favoriteFilter.clear();
            favoriteFilter.addAll(favoriteSelected);
            ageFilter = ageSelected;
            distanceFilter = distanceSelected;
            // countryFilter is assigned the same CountryObject as countrySelected, not a copy.
            countryFilter = countrySelected;
        } else {
            genderFilter = "";
            favoriteFilter = new LinkedList<>();
            new Gson().toJson(favoriteSelected);
            ageFilter = "";
            distanceFilter = "";
            countryFilter = new CountryObject();
        }

        final View currentDialog = View.inflate(context, R.layout.dialog_filter_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialog);
        dialogBuilder.setView(currentDialog);
        currentDialog.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterDialog != null) {
                    filterDialog.dismiss();
                }
            }
        });
        currentDialog.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);

        // reset state
        currentDialog.findViewById(R.id.filter_gridview_cnt).setVisibility(View.GONE);
        currentDialog.findViewById(R.id.filter_country_search_cnt).setVisibility(View.GONE);
        currentDialog.findViewById(R.id.divider2).setVisibility(View.GONE);
        currentDialog.findViewById(R.id.looking_for_cnt).setVisibility(View.GONE);
        currentDialog.findViewById(R.id.divider3).setVisibility(View.GONE);

        // The button states are first drawn from the working gender; the click handlers below then
        // keep both buttons in step.
        if (genderFilter.equals(GenderTypes.male.getValueStr())) {
            currentDialog.findViewById(R.id.filter_male_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            currentDialog.findViewById(R.id.filter_male_iv).setVisibility(View.VISIBLE);
            ((TextView) currentDialog.findViewById(R.id.filter_male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        } else {
            currentDialog.findViewById(R.id.filter_male_btn).setBackgroundResource(R.drawable.btn_background_filter);
            currentDialog.findViewById(R.id.filter_male_iv).setVisibility(View.GONE);
            ((TextView) currentDialog.findViewById(R.id.filter_male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (genderFilter.equals(GenderTypes.female.getValueStr())) {
            currentDialog.findViewById(R.id.filter_female_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            currentDialog.findViewById(R.id.filter_female_iv).setVisibility(View.VISIBLE);
            ((TextView) currentDialog.findViewById(R.id.filter_female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        } else {
            currentDialog.findViewById(R.id.filter_female_btn).setBackgroundResource(R.drawable.btn_background_filter);
            currentDialog.findViewById(R.id.filter_female_iv).setVisibility(View.GONE);
            ((TextView) currentDialog.findViewById(R.id.filter_female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        // set click events
        currentDialog.findViewById(R.id.filter_male_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.findViewById(R.id.filter_male_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                currentDialog.findViewById(R.id.filter_male_iv).setVisibility(View.VISIBLE);
                ((TextView) currentDialog.findViewById(R.id.filter_male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                currentDialog.findViewById(R.id.filter_female_btn).setBackgroundResource(R.drawable.btn_background_filter);
                currentDialog.findViewById(R.id.filter_female_iv).setVisibility(View.GONE);
                ((TextView) currentDialog.findViewById(R.id.filter_female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));

                // Tapping the selected gender again clears it, so at most one gender is chosen,
                // and none means no gender filter.
                if (genderFilter.equals(GenderTypes.male.getValueStr())) {
                    // disable filter
                    genderFilter = "";
                    currentDialog.findViewById(R.id.filter_male_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    currentDialog.findViewById(R.id.filter_male_iv).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.filter_male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
                } else {
                    genderFilter = GenderTypes.male.getValueStr();
                }
            }
        });

        currentDialog.findViewById(R.id.filter_female_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.findViewById(R.id.filter_female_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                currentDialog.findViewById(R.id.filter_female_iv).setVisibility(View.VISIBLE);
                ((TextView) currentDialog.findViewById(R.id.filter_female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                currentDialog.findViewById(R.id.filter_male_btn).setBackgroundResource(R.drawable.btn_background_filter);
                currentDialog.findViewById(R.id.filter_male_iv).setVisibility(View.GONE);
                ((TextView) currentDialog.findViewById(R.id.filter_male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));

                if (genderFilter.equals(GenderTypes.female.getValueStr())) {
                    // disable filter
                    genderFilter = "";
                    currentDialog.findViewById(R.id.filter_female_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    currentDialog.findViewById(R.id.filter_female_iv).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.filter_female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
                } else {
                    genderFilter = GenderTypes.female.getValueStr();
                }
            }
        });

        currentDialog.findViewById(R.id.filter_dating_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interest buttons toggle membership independently, so any mix of dating, chat
                // and friendship can be chosen, including none.
                if (favoriteFilter.contains(FavoriteType.dating)) {
                    // deselect
                    favoriteFilter.remove(FavoriteType.dating);
                    currentDialog.findViewById(R.id.filter_dating_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    currentDialog.findViewById(R.id.filter_dating_iv).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.filter_dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));

                } else {
                    // select
                    favoriteFilter.add(FavoriteType.dating);
                    currentDialog.findViewById(R.id.filter_dating_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                    currentDialog.findViewById(R.id.filter_dating_iv).setVisibility(View.VISIBLE);
                    ((TextView) currentDialog.findViewById(R.id.filter_dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                }
            }
        });

        currentDialog.findViewById(R.id.filter_chat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favoriteFilter.contains(FavoriteType.chat)) {
                    // deselect
                    favoriteFilter.remove(FavoriteType.chat);
                    currentDialog.findViewById(R.id.filter_chat_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    currentDialog.findViewById(R.id.filter_chat_iv).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.filter_chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));

                } else {
                    // select
                    favoriteFilter.add(FavoriteType.chat);
                    currentDialog.findViewById(R.id.filter_chat_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                    currentDialog.findViewById(R.id.filter_chat_iv).setVisibility(View.VISIBLE);
                    ((TextView) currentDialog.findViewById(R.id.filter_chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                }
            }
        });

        currentDialog.findViewById(R.id.filter_friendship_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favoriteFilter.contains(FavoriteType.friendship)) {
                    // deselect
                    favoriteFilter.remove(FavoriteType.friendship);
                    currentDialog.findViewById(R.id.filter_friendship_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    currentDialog.findViewById(R.id.filter_friendship_iv).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.filter_friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));

                } else {
                    // select
                    favoriteFilter.add(FavoriteType.friendship);
                    currentDialog.findViewById(R.id.filter_friendship_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                    currentDialog.findViewById(R.id.filter_friendship_iv).setVisibility(View.VISIBLE);
                    ((TextView) currentDialog.findViewById(R.id.filter_friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

                }
            }
        });

        if (favoriteFilter.contains(FavoriteType.dating)) {
            // select
            currentDialog.findViewById(R.id.filter_dating_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            currentDialog.findViewById(R.id.filter_dating_iv).setVisibility(View.VISIBLE);
            ((TextView) currentDialog.findViewById(R.id.filter_dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        } else {
            // deselect
            currentDialog.findViewById(R.id.filter_dating_btn).setBackgroundResource(R.drawable.btn_background_filter);
            currentDialog.findViewById(R.id.filter_dating_iv).setVisibility(View.GONE);
            ((TextView) currentDialog.findViewById(R.id.filter_dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (favoriteFilter.contains(FavoriteType.chat)) {
            // select
            currentDialog.findViewById(R.id.filter_chat_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            currentDialog.findViewById(R.id.filter_chat_iv).setVisibility(View.VISIBLE);
            ((TextView) currentDialog.findViewById(R.id.filter_chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        } else {
            // deselect
            currentDialog.findViewById(R.id.filter_chat_btn).setBackgroundResource(R.drawable.btn_background_filter);
            currentDialog.findViewById(R.id.filter_chat_iv).setVisibility(View.GONE);
            ((TextView) currentDialog.findViewById(R.id.filter_chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (favoriteFilter.contains(FavoriteType.friendship)) {
            // select
            currentDialog.findViewById(R.id.filter_friendship_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            currentDialog.findViewById(R.id.filter_friendship_iv).setVisibility(View.VISIBLE);
            ((TextView) currentDialog.findViewById(R.id.filter_friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        } else {
            // deselect
            currentDialog.findViewById(R.id.filter_friendship_btn).setBackgroundResource(R.drawable.btn_background_filter);
            currentDialog.findViewById(R.id.filter_friendship_iv).setVisibility(View.GONE);
            ((TextView) currentDialog.findViewById(R.id.filter_friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (!ageFilter.trim().equals("")) {
            ((TextView) currentDialog.findViewById(R.id.filter_age_tv)).setText(ageFilter);
        }

        RangeSeekBar seekBarAge = currentDialog.findViewById(R.id.filter_seekbar_age);
        RangeSeekBar seekBarDistance = currentDialog.findViewById(R.id.filter_seekbar_distance);
        // Age runs from 18 to 99 and distance from 1 to 10001; an empty saved value puts the age
        // bar at the full span and the distance bar at 10001.
        seekBarAge.setRange(18, 99);
        seekBarDistance.setRange(1, 10001);
        // A malformed saved age leaves the bar at its default position through the empty catch.
        if (!ageFilter.equals("")) {
            try {
                seekBarAge.setValue(Integer.valueOf(ageFilter.split("-")[0].trim()), Integer.valueOf(ageFilter.split("-")[1].trim()));
            } catch (Exception ex) {

            }
        } else {
            seekBarAge.setValue(18, 99);
        }
        if (!distanceFilter.equals("")) {
            try {
                ((TextView) currentDialog.findViewById(R.id.filter_distance_tv)).setText(distanceFilter + "km");
                seekBarDistance.setValue(Integer.valueOf(distanceFilter.trim()));
            } catch (Exception ex) {

            }
        } else {
            seekBarDistance.setValue(10001);
        }

        seekBarAge.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                ((TextView) currentDialog.findViewById(R.id.filter_age_tv)).setText(((int) leftValue) + " - " + ((int) rightValue));
                // Stored as "18 - 30", the form that postRequest splits on "-" into age_begin and
                // age_end.
                ageFilter = ((int) leftValue) + " - " + ((int) rightValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        seekBarDistance.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                ((TextView) currentDialog.findViewById(R.id.filter_distance_tv)).setText(((int) leftValue) + "km");
                // Only the left thumb counts for distance; it is stored as whole kilometres, with
                // no unit in the saved text.
                distanceFilter = ((int) leftValue) + "";
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        ((TextView) currentDialog.findViewById(R.id.country_tv)).setText(getString(R.string.select_ethnic_origin) + " " + countryFilter.name);
        countrySearch = currentDialog.findViewById(R.id.filter_country_search_et);
        countryGrid = currentDialog.findViewById(R.id.gridview);
        currentDialog.findViewById(R.id.filter_close_btn).setVisibility(View.GONE);
        currentDialog.findViewById(R.id.filter_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide country grid
                ((TextView) currentDialog.findViewById(R.id.title_tv)).setText(getString(R.string.looking_for));
                ((TextView) currentDialog.findViewById(R.id.country_tv)).setText(getString(R.string.select_ethnic_origin) + " " + countryFilter.name);
                currentDialog.findViewById(R.id.filter_gridview_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.filter_country_search_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider2).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.filter_close_btn).setVisibility(View.GONE);

                // show filter
                currentDialog.findViewById(R.id.here_for_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.looking_for_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.country_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.age_text_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.filter_seekbar_age).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.distance_text_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.filter_seekbar_distance).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.button_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider3).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider4).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider5).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider6).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider7).setVisibility(View.VISIBLE);
            }
        });

        // The country list is parsed afresh from AppHelper.getCountriesJson each time the dialog
        // opens; a parse failure leaves the grid empty.
        countries = new LinkedList<>();
        try {
            ResponseParser.parseCountries(context, new JSONArray(AppHelper.getCountriesJson(context)), countries);
        } catch (Exception ex) {

        }
        countryAdapter = new CountryAdapter(countries, this);
        countryGrid.setAdapter(countryAdapter);
        countryAdapter.layoutType = 2;
        countryAdapter.countries = countries;
        countryAdapter.filteredCountries = countries;
        countryAdapter.notifyDataSetChanged();
        countryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // index points into the filtered list, so the chosen country is matched by code
                // across the full list, and every other country is unselected.
                for (int i = 0; i < countryAdapter.countries.size(); i++) {
                    countryAdapter.countries.get(i).is_selected = false;
                    if (countryAdapter.filteredCountries.get(index).code.equals(countryAdapter.countries.get(i).code)) {
                        countryAdapter.countries.get(i).is_selected = true;
                    }
                }
                countryAdapter.filteredCountries.get(index).is_selected = true;
                countryAdapter.notifyDataSetChanged();
                countryFilter = countryAdapter.filteredCountries.get(index);
                // hide country grid
                ((TextView) currentDialog.findViewById(R.id.title_tv)).setText(getString(R.string.looking_for));
                ((TextView) currentDialog.findViewById(R.id.country_tv)).setText(getString(R.string.select_ethnic_origin) + " " + countryFilter.name);
                currentDialog.findViewById(R.id.filter_gridview_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.filter_country_search_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider2).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.filter_close_btn).setVisibility(View.GONE);

                // show filter
                currentDialog.findViewById(R.id.here_for_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.looking_for_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.country_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.age_text_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.filter_seekbar_age).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.distance_text_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.filter_seekbar_distance).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.button_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider3).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider4).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider5).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider6).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider7).setVisibility(View.VISIBLE);
            }
        });

        countrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke refilters the grid through the adapter's Filter.
                countryAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        currentDialog.findViewById(R.id.country_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show country grid
                ((TextView) currentDialog.findViewById(R.id.title_tv)).setText(getString(R.string.select_ethnic_origin));
                currentDialog.findViewById(R.id.filter_gridview_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.filter_country_search_cnt).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                currentDialog.findViewById(R.id.filter_close_btn).setVisibility(View.VISIBLE);

                // hide filter
                currentDialog.findViewById(R.id.here_for_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.looking_for_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.country_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.age_text_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.filter_seekbar_age).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.distance_text_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.filter_seekbar_distance).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.button_cnt).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider3).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider4).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider5).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider6).setVisibility(View.GONE);
                currentDialog.findViewById(R.id.divider7).setVisibility(View.GONE);
            }
        });

        // Commits the working copies, saves each under its own preference key (the keys init reads
        // back) and reloads from "0" unless a load is running.
        currentDialog.findViewById(R.id.filter_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageSelected = ageFilter;
                distanceSelected = distanceFilter;
                genderSelected = genderFilter;
                favoriteSelected.clear();
                favoriteSelected.addAll(favoriteFilter);
                countrySelected = countryFilter;
                filtersActive = true;
                prefsEditor.putBoolean("is_filtered", true).commit();
                prefsEditor.putString("filter_selected_distance", distanceSelected).commit();
                prefsEditor.putString("filter_selected_age", ageSelected).commit();
                prefsEditor.putString("filter_selected_gender", genderSelected).commit();
                prefsEditor.putString("filter_selected_country", new Gson().toJson(countrySelected)).commit();
                Type favoriteListType = new TypeToken<LinkedList<FavoriteType>>() {
                }.getType();
                prefsEditor.putString("filter_selected_user_favorite",
                        new Gson().toJson(favoriteSelected, favoriteListType)).commit();
                filterDialog.dismiss();
                findViewById(R.id.filter_indicator).setVisibility(View.VISIBLE);
                // While a load is already running, the new filters apply from the next request
                // that reads them.
                if (!loadingHome) {
                    new LoadHomeTask("0").execute();
                }
            }
        });

        // Clears both the working and the committed filters, saves the empty state and reloads
        // from "0" unless a load is running.
        currentDialog.findViewById(R.id.filter_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageSelected = "";
                distanceSelected = "";
                genderSelected = "";
                favoriteSelected = new LinkedList<>();
                countrySelected = new CountryObject();
                filtersActive = false;
                prefsEditor.putBoolean("is_filtered", false).commit();
                prefsEditor.putString("filter_selected_distance", distanceSelected).commit();
                prefsEditor.putString("filter_selected_age", ageSelected).commit();
                prefsEditor.putString("filter_selected_gender", genderSelected).commit();
                prefsEditor.putString("filter_selected_country", new Gson().toJson(countrySelected)).commit();
                prefsEditor.putString("filter_selected_user_favorite", "").commit();
                filterDialog.dismiss();
                findViewById(R.id.filter_indicator).setVisibility(View.GONE);
                if (!loadingHome) {
                    new LoadHomeTask("0").execute();
                }
            }
        });

        ExpandableLayout el = currentDialog.findViewById(R.id.expandable_layout);
        el.collapse(false);
        // The card slides in after a 200 ms offset and the expandable body opens at 550 ms, after
        // the dialog is shown.
        filterDialog = dialogBuilder.create();
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterDialog.show();

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        currentDialog.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) currentDialog.findViewById(R.id.expandable_layout)).expand();
                ObjectAnimator titleAnim = ObjectAnimator.ofFloat(currentDialog.findViewById(R.id.title_container), "scaleX", 1f, 0);
                titleAnim.setDuration(100);
                titleAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        }, 550);
    }

    /**
     * Maps each ISO 3-letter country code to a Locale carrying the 2-letter code, for
     * toIso2Code. It is built in onCreate before the login check because showCurrentPerson
     * depends on it.
     */
    public void loadCountryCodes() {
        final String[] isoCountries = Locale.getISOCountries();
        countryCodeMap = new HashMap<>(isoCountries.length);
        for (String code : isoCountries) {
            Locale locale = new Locale("", code);
            // Example: the entry for "FR" is stored under the key "FRA".
            countryCodeMap.put(locale.getISO3Country().toUpperCase(), locale);
        }
    }

    /**
     * An iso3Code missing from the table gives null, and getCountry then throws
     * NullPointerException; showCurrentPerson's catch turns that into a hidden second flag.
     */
    public String toIso2Code(String iso3Code) {
        return countryCodeMap.get(iso3Code).getCountry();
    }

    /**
     * Opens or closes the drawer with a circular reveal centred on the drawer button, using the
     * radius taken at first focus. The drawer is made visible in both directions so the reveal can
     * draw; on close, the drawer and the dim background become GONE once the shrink ends.
     */
    public void toggleDrawer() {
        View drawer = findViewById(R.id.drawer_menu);
        View btn = findViewById(R.id.drawer_btn);


        int visible = drawer.getVisibility() == View.VISIBLE ? 1 : 0;

        // Centre of the drawer button in its parent's coordinates, used as the reveal's origin.
        int x = (btn.getLeft() + btn.getRight()) / 2;
        int y = (btn.getTop() + btn.getBottom()) / 2;

        drawer.setVisibility(View.VISIBLE);
        if (visible == 0) {
            findViewById(R.id.menu_background).setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.menu_background), "alpha", 0, 1);
            alphaAnim.setDuration(400);
            alphaAnim.start();
            // Opening grows the reveal from 0 to drawerRadius over 500 ms while the background
            // fades in over 400 ms.
            Animator animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(drawer, x, y, 0, drawerRadius);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        } else {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.menu_background), "alpha", 1, 0);
            alphaAnim.setDuration(400);
            alphaAnim.start();
            Animator animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(drawer, x, y, drawerRadius, 0);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(R.id.drawer_menu).setVisibility(View.GONE);
                    findViewById(R.id.menu_background).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * By the first focus change the drawer has been laid out, so its diagonal is taken then and
     * the drawer is hidden; later focus changes do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        focusCount++;
        if (focusCount <= 1) {
            try {
                // measure the drawer once for the reveal radius, then hide it
                drawerRadius = (float) Math.hypot(findViewById(R.id.drawer_menu).getWidth(), findViewById(R.id.drawer_menu).getHeight());
                findViewById(R.id.drawer_menu).setVisibility(View.GONE);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does the default back
        // handling run.
        if (findViewById(R.id.drawer_menu).getVisibility() == View.VISIBLE) {
            toggleDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-attaches the chat listener, refreshes the drawer header from currentUser and the chat
     * dot, and reloads from "0" when another screen set reload_home. The flag is cleared even when
     * a load was already running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ChatEvents.attach(this, chatListener);
        try {
            String name = currentUser.first_name;
            try {
                // Only the first word of first_name is shown in the drawer.
                name = name.split(" ")[0];
            } catch (Exception ex) {

            }
            ((AppCompatTextView) findViewById(R.id.drawer_name_tv)).setText(name + " , " + currentUser.age);
            Glide.with(context).load(currentUser.image1).into((CircleImageView) findViewById(R.id.menu_image));
            if (currentUser.is_verified.trim().equals("1")) {
                findViewById(R.id.menu_verify).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.menu_verify).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        updateChatIndicator();
        if (preferences.getBoolean("reload_home", false)) {
            if (!loadingHome) {
                new LoadHomeTask("0").execute();
            }
            prefsEditor.putBoolean("reload_home", false).commit();
        }
    }

    /**
     * Stops the location tracker, which otherwise keeps delivering updates after the first
     * position has been stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationProvider != null)
            locationProvider.stopUpdates();
    }

    /**
     * The chat dot shows whenever notification_indicator holds any non-blank text.
     */
    public void updateChatIndicator() {
        try {
            if (preferences.getString("notification_indicator", "").trim().equals("")) {
                findViewById(R.id.chat_indicator).setVisibility(View.GONE);
            } else {
                findViewById(R.id.chat_indicator).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Loads the banner into banner_adview with a plain request.
     */
    public void loadBannerAd() {
        AdView adView = findViewById(R.id.banner_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-3940256099942544/2247696110")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
    }

    /**
     * Opens the wink and message dialog for currentPerson and points the activity's dialog fields
     * at its views, so SendWinkTask, SendInstantMessageTask and the rewarded flow update this
     * dialog. Countdowns and reward buttons start hidden and appear only after a send is refused.
     * The message box is prefilled from, and saved to, a per-recipient draft.
     */
    public void showInstantMessageDialog() {
        final View currentDialog = View.inflate(context, R.layout.dialog_intant_layout, null);


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialog);
        dialogBuilder.setView(currentDialog);

        currentDialog.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (instantDialog != null) {
                    instantDialog.dismiss();
                }
            }
        });



        winkContainer = currentDialog.findViewById(R.id.wink_cnt);
        rewardWinkBtn = currentDialog.findViewById(R.id.reward_wink_btn);
        loadingWinkReward = currentDialog.findViewById(R.id.loading_wink_reward);
        winkCountdown = currentDialog.findViewById(R.id.wink_countdown);
        winkLoading = currentDialog.findViewById(R.id.wink_loading);
        winkText = currentDialog.findViewById(R.id.wink_tv);
        rewardInstantBtn = currentDialog.findViewById(R.id.reward_instant_msg_btn);
        loadingInstantReward = currentDialog.findViewById(R.id.loading_instant_msg_reward);
        instantCountdown = currentDialog.findViewById(R.id.instant_countdown);
        sendLoading = currentDialog.findViewById(R.id.send_loading);
        instantText = currentDialog.findViewById(R.id.instant_tv);
        sendBtn = currentDialog.findViewById(R.id.send_btn);

        sendLoading.setVisibility(View.GONE);
        winkLoading.setVisibility(View.GONE);
        winkCountdown.setVisibility(View.GONE);
        instantCountdown.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);

        rewardInstantBtn.setVisibility(View.GONE);
        rewardWinkBtn.setVisibility(View.GONE);

        final EditText messageEt = currentDialog.findViewById(R.id.message_et);
        // The draft key is draft_instant plus the recipient id; each edit saves the trimmed text.
        messageEt.setText(preferences.getString("draft_instant" + currentPerson.user_id, ""));
        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = messageEt.getText().toString().trim();
                prefsEditor.putString("draft_instant" + currentPerson.user_id, text).apply();
            }
        });

        currentDialog.findViewById(R.id.wink_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy == false) {
                    if(currentPerson != null) {
                        new SendWinkTask(currentPerson.user_id, currentPerson.chatid).execute();
                    }
                }

            }
        });

        currentDialog.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy == false) {
                    if (currentPerson == null) {
                        return;
                    }
                    String message = messageEt.getText().toString().trim();
                    // The length rule uses the trimmed text, but the untrimmed text is what gets
                    // sent. Example: "  hi " trims to 2 characters and is refused.
                    if (message.length() < 3) {
                        AppHelper.showToast(getString(R.string.message_is_too_short), "red", context);
                        return;
                    }
                    new SendInstantMessageTask(currentPerson.user_id, currentPerson.chatid, messageEt.getText().toString()).execute();
                }
            }
        });

        // The wink retry uses the same fixed text that SendWinkTask posts into the chat.
        rewardWinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageText = "\uD83D\uDE09";
                showRewardAd(true, messageText);
            }
        });

        rewardInstantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageText = messageEt.getText().toString();
                showRewardAd(false, messageText);
            }
        });


        instantDialog = dialogBuilder.create();
        instantDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        instantDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        instantDialog.show();

    }

    /**
     * Shows the rewarded ad as soon as it loads. Earning the reward repeats the wink or the send
     * through the normal task, for currentPerson as it is at that time. The instant text is taken
     * when the reward button is tapped, not when the reward is earned. rewardLoading is cleared
     * when the ad is shown or fails to load or to show, and the spinner is hidden then.
     */
    class RewardedAdLoader extends RewardedAdLoadCallback {
        /**
         * isWink picks between the wink and the instant send and decides which spinner to hide;
         * messageText holds the instant text.
         */
        boolean isWink;
        String messageText;
        public RewardedAdLoader(boolean isWink, String messageText)
        {
            super();
            this.isWink = isWink;
            this.messageText = messageText;
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    onAdShowedFullScreenContent(); // the loading ends as for a shown ad
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    rewardLoading = false;

                    if(isWink)
                    {
                        loadingWinkReward.setVisibility(View.GONE);
                    }
                    else {
                        loadingInstantReward.setVisibility(View.GONE);
                    }
                }
            });


            // show is called straight from the load callback, with no further tap.
            rewardedAd.show((Activity) context,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            if(isWink) {
                                // busy is checked again because a send may have started while the
                                // ad played.
                                if (busy == false) {
                                    new SendWinkTask(currentPerson.user_id, currentPerson.chatid).execute();
                                }
                            }
                            else {
                                if (busy == false) {
                                    String message = messageText;
                                    // Checked on the captured text without trimming, unlike the
                                    // send button's check.
                                    if (message.length() < 3) {
                                        AppHelper.showToast(getString(R.string.message_is_too_short), "red", context);
                                        return;
                                    }
                                    new SendInstantMessageTask(currentPerson.user_id, currentPerson.chatid, message).execute();
                                }
                            }
                        }
                    });
        }


        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            if(isWink) {
                loadingWinkReward.setVisibility(View.GONE);
            }
            else {
                loadingInstantReward.setVisibility(View.GONE);
            }
            rewardLoading = false;
        }
    }

    /**
     * Starts a single rewarded-ad load: a tap while rewardLoading is true is ignored. The matching
     * spinner shows until RewardedAdLoader clears the flag.
     */
    public void showRewardAd(boolean isWink, String messageText) {
        if (rewardLoading)
        {
            return;
        }
        rewardLoading = true;

        if(isWink) {
            loadingWinkReward.setVisibility(View.VISIBLE);
        }
        else {
            loadingInstantReward.setVisibility(View.VISIBLE);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getString(R.string.admob_unit_id_reward),
                adRequest, new RewardedAdLoader(isWink, messageText));
    }


    /**
     * Shows the match dialog with the matched user's and the signed-in user's images, plays
     * match.mp3 from the assets once, and offers a button into the chat topic named by
     * matchUser.chatid.
     */
    public void showMatchDialog(final UserObject matchUser) {

        final View currentDialog = View.inflate(context, R.layout.dialog_match_layout, null);


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialog);
        dialogBuilder.setView(currentDialog);

        currentDialog.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (matchDialog != null) {
                    matchDialog.dismiss();
                }
            }
        });

        currentDialog.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        currentDialog.findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (matchDialog != null) {
                    matchDialog.dismiss();
                }
                Intent intent = new Intent(context, MessageActivity.class);
                // REORDER_TO_FRONT and SINGLE_TOP bring an existing MessageActivity forward
                // instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("topic", matchUser.chatid);
                startActivity(intent);
            }
        });

        Glide.with(context).load(matchUser.image1).into((CircleImageView) currentDialog.findViewById(R.id.image));
        Glide.with(context).load(currentUser.image1).into((CircleImageView) currentDialog.findViewById(R.id.image2));
        ((AppCompatTextView) currentDialog.findViewById(R.id.name_tv)).setText(getString(R.string.match_desc).replace("***", matchUser.first_name));

        // A new MediaPlayer is made for each match and released in its completion callback; any
        // failure to open or play the sound is ignored, and the dialog still shows.
        try {
            AssetFileDescriptor afd = getAssets().openFd("match.mp3");
            matchSound = new MediaPlayer();
            matchSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            matchSound.prepare();
            matchSound.setVolume(1, 1);
            matchSound.setLooping(false);
            matchSound.setOnCompletionListener(MediaPlayer::release);
            matchSound.start();
        } catch (Exception ex) {

        }


        // The body starts collapsed and expands 550 ms after show, while the card slides in after
        // a 200 ms offset.
        ExpandableLayout el = currentDialog.findViewById(R.id.expandable_layout);
        el.collapse(false);
        matchDialog = dialogBuilder.create();
        matchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        matchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        matchDialog.show();

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        currentDialog.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) currentDialog.findViewById(R.id.expandable_layout)).expand();
            }
        }, 550);
    }

}
