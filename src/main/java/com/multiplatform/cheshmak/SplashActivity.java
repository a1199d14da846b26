/*
 * Runs the app's startup screen. It waits at least 3.5 seconds and fetches startup data from the
 * server. It checks for a required or optional app update, signs the user into chat and syncs the
 * chat id, then opens the login, intro or home screen. Two main-thread handlers start the work:
 * one sets minTimeElapsed after 3500 ms, and the other calls make_get_data_request after 1000 ms.
 * Each server call goes through postRequest from a BackgroundTask subclass, and its resultCode is
 * copied into dialog_error, which show_dialog maps to a retry, update or restart action.
 * Separately, a granted fine-location permission leads to a location settings check and a first
 * location fix, which is stored in preferences and passed to the next screen.
 */
package com.multiplatform.cheshmak;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.multiplatform.enums.DeviceType;
import com.multiplatform.enums.ErrorType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.CountryHelper;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.ads.AdConfig;
import com.multiplatform.helper.ads.AdvertiseManager;
import com.multiplatform.helper.ads.AdvertisePage;
import com.multiplatform.helper.chat.ChatHelper;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.model.UserObject;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

import geo.location.tracker.client.LocationTrackerListener;
import geo.location.tracker.client.LocationTracker;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends AppCompatActivity {
    /**
     * Same object as this; it is used wherever a Context is needed, and init_with_permission casts
     * it to Activity.
     */
    Context ctx;
    /**
     * Preferences file "init" holds the login, chlogin, must_show_intro, admob, admin_chat_id,
     * user_lat and user_lng keys that this activity reads or writes.
     */
    SharedPreferences prefs;
    /**
     * One editor is shared by every write in the activity. Some writes use apply and others
     * commit, and show_dialog's code 6 clears the whole file through it.
     */
    SharedPreferences.Editor prefsEditor;
    Handler handler;
    /**
     * Last retry dialog shown; show_retry_dialog dismisses it before building a new one so retries
     * do not stack dialogs. Update dialogs are held in a local variable instead.
     */
    Dialog dialog;
    ImageView imageView;
    LocationTracker locationUtility;
    /**
     * Base URL from AppConfig; postRequest appends the feed name to it, so the splash call goes to
     * the base URL followed by "splash".
     */
    String webservice = "";
    /**
     * Filled from the setting android_link only when an update is due, and opened by the update
     * dialog's positive button.
     */
    String update_link = "";
    GifImageView logo_img;
    AdvertiseManager admanager;
    /**
     * minTimeElapsed and startupDone form a two-way latch: minTimeElapsed is set when the minimum
     * splash time ends, startupDone when the data and chat steps finish, and goto_next runs only
     * from whichever of the two arrives second.
     */
    boolean minTimeElapsed = false;
    boolean startupDone = false;
    /**
     * Outcome of the last task, replayed by onResume through show_dialog: -1 none yet, 0 success,
     * 1 empty reply, 2 login or chat failure, 3 malformed or rejected reply, 500 server message, 6
     * clear data and restart, 7 forced update, 8 optional update.
     */
    int dialog_error = -1;
    /**
     * Messaging token filled asynchronously by the Firebase callback; any request sent before that
     * callback runs carries the empty string.
     */
    String token = "";
    /**
     * Starts as an empty UserObject and is replaced by the stored user in onCreate and by parsed
     * user_info in SplashDataTask. ChangeWpIdTask and the chat-id steps also edit it. postRequest
     * sends its user_id and chatid.
     */
    UserObject current_user = new UserObject();
    /**
     * Privacy text from the splash reply, passed to LoginSmsActivity; it stays empty if the reply
     * has none.
     */
    String privacy = "";
    String force_update_message = "";
    String update_message = "";
    /**
     * Set only when the stored wp user has a positive numeric id. postRequest then sends it with
     * every later request too, including the splash request that follows ChangeWpIdTask.
     */
    String wp_user_id = "";
    /**
     * Server-provided text for code 500 and for the logout toast; each task clears it at the start
     * of doInBackground.
     */
    String error_message = "";
    /**
     * Guards the location callback so only the first non-null fix is kept.
     */
    boolean is_load = false;
    boolean lat_lng_exist = false;
    /**
     * Coordinates as strings. They stay "0", with lat_lng_exist false, when no fix arrives before
     * goto_next, and the logged-in screens receive them as extras.
     */
    String lat = "0";
    String lng = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout2);
        ctx = this;
        prefs = getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        webservice = AppConfig.getBaseUrl();

        getSupportActionBar().hide();
        logo_img = findViewById(R.id.logo_img);
        // Ads for the home page are fetched while the splash shows; SplashDataTask later passes
        // the parsed user's profile to the same manager through setConfig.
        admanager = new AdvertiseManager(ctx);
        admanager.setAppId(AppDef.getAppId());
        admanager.setChangePeriod(AppConfig.AdChengePeriod);
        // Fires once, 3500 ms after onCreate, and marks the minimum display time as elapsed;
        // navigation still waits for startupDone.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                minTimeElapsed = true;
                if (startupDone) {
                    goto_next();
                }
            }
        };

        // If loading the stored user throws, the empty UserObject from the field initializer stays
        // in place.
        try {
            current_user = UserObject.get_current_user(ctx);
        } catch (Exception ex) {

        }

        // The token request is asynchronous, and the splash request scheduled 1000 ms later does
        // not wait for it. That request sends whatever token holds at that moment. A failed task
        // leaves token empty.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get the messaging token //
                    token = task.getResult();
                }
            });
        } catch (Exception ex) {

        }

        // Starts the minimum display time. If the data and chat steps finish at 2 s, goto_next
        // runs at 3.5 s from the timer. If they finish at 5 s, goto_next runs then, from whichever
        // step sets startupDone.
        this.handler.sendEmptyMessageDelayed(1, 3500);
        // Location is optional. On denial nothing else happens and the next screen gets lat and
        // lng of "0". On grant, the settings check in init_with_permission starts.
        Permissions.check(this, "android.permission.ACCESS_FINE_LOCATION", null, new PermissionHandler() {
            @Override
            public void onGranted() {
                init_with_permission();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> arrayList) {

            }
        });

        // show the message and footer once the logo animation has finished
        final GifDrawable gifDrawable = ((GifDrawable) logo_img.getDrawable());
        gifDrawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int i) {
                // Stopping after the first completed loop keeps the logo from playing again, so
                // the two texts fade in only once.
                gifDrawable.stop();
                findViewById(R.id.message_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.footer_text).setVisibility(View.VISIBLE);
                // Both texts fade from transparent to opaque over 1100 ms.
                ObjectAnimator.ofFloat(findViewById(R.id.message_tv), "alpha", 0f, 1f).setDuration(1100).start();
                ObjectAnimator.ofFloat(findViewById(R.id.footer_text), "alpha", 0f, 1f).setDuration(1100).start();
            }
        });

        admanager.fetchAdvertise("", AdvertisePage.HomePage);

        // Delays the first server request by 1000 ms; every later request is chained through task
        // callbacks or the retry button, not through this handler.
        Handler handler2 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                make_get_data_request();
            }
        };
        handler2.sendEmptyMessageDelayed(0, 1000);
        // Constructed only for what its constructor does; the instance is not kept.
        new CountryHelper(ctx);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate sees -1 and does nothing. After returning from the
        // store link, a pending 7 or 8 shows the update dialog again, and 1, 2, 3 or 500 shows the
        // retry dialog. Code 0 matches no branch in show_dialog, so nothing is shown.
        if (dialog_error != -1) {
            if (!isFinishing() && !isDestroyed())
                show_dialog();
        }
    }

    /**
     * Chooses the request chain. A logged-in user whose stored wp user id parses to a positive
     * number goes through ChangeWpIdTask first, which then starts SplashDataTask. Every other case
     * starts SplashDataTask directly. The retry button also calls this, so a retry repeats the
     * whole chain.
     */
    public void make_get_data_request() {
        if (prefs.getBoolean("login", false) == true) {
            UserObject tempUser = UserObject.get_current_wp_user(ctx);
            Log.e("wpwpwpwpwp", "" + tempUser.user_id);

            try {
                // A non-numeric or null id throws here and falls back to the plain splash request,
                // as an id of zero or below does.
                long wpUserId = Long.valueOf(tempUser.user_id.trim());
                if (wpUserId > 0) {
                    Log.e("wpwpwpwpwp", "2");
                    // The trimmed text is stored for postRequest, so an id of " 42 " is sent as
                    // "42".
                    wp_user_id = tempUser.user_id.trim();
                    ChangeWpIdTask task = new ChangeWpIdTask();
                    task.execute();
                } else {
                    SplashDataTask task = new SplashDataTask();
                    task.execute();
                }
            } catch (Exception ex) {
                SplashDataTask task = new SplashDataTask();
                task.execute();
            }
        } else {
            SplashDataTask task = new SplashDataTask();
            task.execute();
        }
    }

    /**
     * Posts to the splash feed and turns the reply into resultCode. 0 is success, 1 an empty reply
     * or empty decoded text, 2 a user that can't be parsed or an account error code, 3 invalid
     * JSON, 500 a server error or service ban, and 7 or 8 a due update.
     */
    public class SplashDataTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        /**
         * Stays 0 unless a failure or update branch sets it; onPostExecute acts on this code and
         * ignores the returned Boolean.
         */
        int resultCode = 0;
        String errorCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading_cnt is shown for the request, and onPostExecute hides it again whatever the
            // result.
            findViewById(R.id.loading_cnt).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... aBoolean) {
            error_message = "";

            String response = postRequest("splash");
            // A null here means postRequest caught an exception, such as a failed connection.
            if (response == null || response.trim().equals("")) {
                resultCode = 1;
                return false;
            } else {

                String decoded = ResponseParser.decodeText(response);
                if (decoded == null || decoded.trim().equals("")) {
                    resultCode = 1;
                    return false;
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(decoded);

                        String result = jsonObject.getString("result");
                        // Only the exact string "true" after trimming counts as success; any other
                        // value takes the server-error branch.
                        if (result.trim().equals("true")) {
                            // Each optional setting is read in its own try, so a missing key skips
                            // just that setting.
                            try {
                                privacy = jsonObject.getString("privacy").trim();
                            } catch (Exception ex) {

                            }

                            try {
                                String admin_chat_id = jsonObject.getJSONObject("setting").getString("admin_chat_id");
                                prefsEditor.putString("admin_chat_id", admin_chat_id.trim()).apply();
                            } catch (Exception ex) {

                            }

                            try {
                                String chat_address = jsonObject.getJSONObject("setting").getString("chat_address");
                                AppConfig.setChatUrl(ctx, chat_address);
                            } catch (Exception ex) {

                            }
                            // For a logged-in user user_info is required: any failure, including a
                            // missing key, returns code 2 and onPostExecute logs the user out.
                            // Logged-out users skip this block.
                            try {
                                if (prefs.getBoolean("login", false)) {
                                    current_user = ResponseParser.parseUser(ctx, jsonObject.getJSONObject("user_info"));
                                    UserObject.set_current_user(ctx, current_user);

                                    // The parsed profile is copied into the ad config, with the
                                    // device set to Android.
                                    AdConfig config = new AdConfig();
                                    config.age = current_user.age;
                                    config.gender = current_user.gender;
                                    config.countryCode = current_user.country_code;
                                    config.device = DeviceType.Android.getValueStr();
                                    config.education = current_user.education;
                                    config.marriageStatus = current_user.marriage_status;
                                    config.religion = current_user.religion;
                                    admanager.setConfig(config);
                                }
                            } catch (Exception ex) {
                                resultCode = 2;
                                return false;
                            }

                            // A missing admob key leaves the stored flag unchanged; any value
                            // other than "1" stores false.
                            try {
                                String admob = jsonObject.getJSONObject("setting").getString("admob");
                                if (admob.equals("1")) {
                                    prefsEditor.putBoolean("admob", true).commit();
                                } else {
                                    prefsEditor.putBoolean("admob", false).commit();
                                }
                            } catch (Exception ex) {

                            }

                            // The ban is checked before the update versions, so a ban shows its
                            // message even when an update is due. If ban_service_message is
                            // missing, the exception is caught here and startup continues as if
                            // there were no ban.
                            try {
                                String ban_service_flag = jsonObject.getJSONObject("setting").getString("ban_service_flag");
                                if (ban_service_flag.equals("1")) {
                                    error_message = jsonObject.getJSONObject("setting").getString("ban_service_message");
                                    resultCode = 500;
                                    return false;
                                }
                            } catch (Exception ex) {

                            }
                            // Force / optional update //
                            try {
                                // A forced update takes priority over an optional one. With
                                // installed version 10, force 12 and update 15, the code is 7.
                                // With force 8 and update 12, it is 8. With both 10 or below, it
                                // stays 0. If any of the four keys is missing or a version is not
                                // an integer, the whole check is skipped.
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                int android_force_update_version = Integer.valueOf(jsonObject.getJSONObject("setting").getString("android_force_update_version"));
                                force_update_message = jsonObject.getJSONObject("setting").getString("force_update_message");
                                int android_update_version = Integer.valueOf(jsonObject.getJSONObject("setting").getString("android_update_version"));
                                update_message = jsonObject.getJSONObject("setting").getString("update_message");
                                // The long version code is narrowed to int for the comparisons
                                // below.
                                int currentVersionNumber = (int) PackageInfoCompat.getLongVersionCode(pInfo);
                                if (currentVersionNumber < android_force_update_version) {
                                    update_link = jsonObject.getJSONObject("setting").getString("android_link");
                                    resultCode = 7;
                                    return true;
                                } else if (currentVersionNumber < android_update_version) {
                                    update_link = jsonObject.getJSONObject("setting").getString("android_link");
                                    resultCode = 8;
                                    return true;
                                }
                            } catch (Exception ex) {
                            }

                            return true;
                        } else {
                            // If error_message or error_code is missing, the JSONException turns
                            // this into code 3 instead of 500.
                            error_message = jsonObject.getString("error_message");
                            errorCode = jsonObject.getString("error_code");
                            resultCode = 500;
                            // These three account errors become code 2, which logs the user out
                            // instead of showing a retry dialog. Any other error code keeps 500
                            // and shows the server's message.
                            if (errorCode.equals(ErrorType.user_not_exist.getValueStr())
                                    || errorCode.equals(ErrorType.user_deactived.getValueStr())
                                    || errorCode.equals(ErrorType.user_deleted.getValueStr())
                            ) {
                                resultCode = 2;
                            }
                            return false;
                        }
                    } catch (JSONException e) {
                        resultCode = 3;
                        return false;
                    }

                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            findViewById(R.id.loading_cnt).setVisibility(View.GONE);
            dialog_error = resultCode;
            // Only code 0 moves on to the chat step; 7 and 8 reach show_dialog, which shows the
            // update dialog.
            if (resultCode == 0) {
                validate_chat_sdk();
            } else if (resultCode == 2) //login fail
            {
                if (!error_message.equals(""))
                    Toast.makeText(ctx, error_message, Toast.LENGTH_LONG).show();
                LoginRedirector loginRedirector = new LoginRedirector(ctx);
                // LoginRedirector performs the logout; this branch does not finish the activity
                // itself.
                loginRedirector.logout();
            } else if (resultCode == 500) {
                show_dialog();
            } else {
                show_dialog();
            }

        }
    }

    /**
     * Posts to change_wp_id with wp_user_id filled in. On success it replaces the current user's
     * id and user_id with the returned user_id and saves the user. Codes: 0 success, 1 empty
     * reply, 2 result not "true", 3 invalid JSON or missing user_id.
     */
    public class ChangeWpIdTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading_cnt).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... aBoolean) {
            error_message = "";
            String response = postRequest("change_wp_id");
            if (response == null || response.trim().equals("")) {
                resultCode = 1;
                return false;
            } else {
                String decoded = ResponseParser.decodeText(response);
                if (decoded == null || decoded.trim().equals("")) {
                    resultCode = 1;
                    return false;
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(decoded);
                        String result = jsonObject.getString("result");
                        if (result.trim().equals("true")) {
                            // Both id and user_id take the same value, so the splash request that
                            // follows sends the new id.
                            current_user.id = jsonObject.getString("user_id").trim();
                            current_user.user_id = jsonObject.getString("user_id").trim();
                            UserObject.set_current_user(ctx, current_user);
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
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            findViewById(R.id.loading_cnt).setVisibility(View.GONE);
            dialog_error = resultCode;
            if (resultCode == 0) {
                // Success chains into the normal splash request; any failure shows the retry
                // dialog, and retry restarts from make_get_data_request.
                SplashDataTask task = new SplashDataTask();
                task.execute();
            } else {
                show_dialog();
            }
        }
    }

    /**
     * Maps dialog_error to a UI action; codes without a branch, such as -1 and 0, do nothing.
     */
    public void show_dialog() {

        if (dialog_error == 1) {
            show_retry_dialog(getString(R.string.connection_error));
        } else if (dialog_error == 2) {
            show_retry_dialog(getString(R.string.programm_error));
        } else if (dialog_error == 3) {
            show_retry_dialog(getString(R.string.programm_error));
        } else if (dialog_error == 500) {
            show_retry_dialog(error_message);
        } else if (dialog_error == 6) {
            Toast.makeText(ctx, getString(R.string.not_active_on_device), Toast.LENGTH_LONG).show();
            // Clears every key in the "init" preferences, including login. It then relaunches the
            // splash and closes all activities of this affinity.
            prefsEditor.clear().commit();
            Intent intent = new Intent(ctx, SplashActivity.class);
            startActivity(intent);
            finishAffinity();
        } else if (dialog_error == 7) { //  Force update //
            show_update_dialog(true);
        } else if (dialog_error == 8) { // update //
            show_update_dialog(false);
        }
    }

    public void show_retry_dialog(String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Retry reruns the whole chain; dialog_error is overwritten when the new
                        // task finishes.
                        make_get_data_request();
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        // Exit closes this activity and every activity below it in the same task
                        // affinity.
                        ActivityCompat.finishAffinity(SplashActivity.this);
                        break;
                }
            }
        };

        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception ex) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        dialog = builder.setMessage(msg).setPositiveButton(getString(R.string.retry), dialogClickListener)
                .setNegativeButton(getString(R.string.exit), dialogClickListener).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps can't dismiss it, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        try {
            // Any exception from show, such as one raised when the window is gone, is ignored and
            // no dialog appears.
            dialog.show();
        } catch (Exception ex) {

        }

        try {
            ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
            ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
            ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));

        } catch (Exception ex) {
        }
    }

    /**
     * Posts to update_chatid. postRequest sends current_user.chatid, which check_chatid has
     * already set to the chat client's id. Codes: 0 success, 1 empty reply, 3 result not "true" or
     * invalid JSON.
     */
    public class UpdateChatIdTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading_cnt).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... aBoolean) {
            error_message = "";
            String url = "update_chatid";
            String response = postRequest(url); // Request //
            if (response == null || response.trim().equals("")) {
                resultCode = 1;
                return false;
            } else {
                String decoded = ResponseParser.decodeText(response);
                if (decoded == null || decoded.trim().equals("")) {
                    resultCode = 1;
                    return false;
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(decoded);
                        String result = jsonObject.getString("result");
                        if (result.trim().equals("true")) {
                            return true;
                        } else {
                            resultCode = 3;
                            return false;
                        }
                    } catch (JSONException e) {
                        resultCode = 3;
                        return false;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            findViewById(R.id.loading_cnt).setVisibility(View.GONE);
            dialog_error = resultCode;
            if (resultCode == 0) {
                // The local chat id is saved only after the server has accepted it, and the chat
                // step then counts as done for the startup latch.
                current_user.chatid = TinodeManager.getTinode().getMyId();
                UserObject.set_current_user(ctx, current_user);
                startupDone = true;
                if (minTimeElapsed) {
                    goto_next();
                }
            } else {
                show_dialog();
            }
        }
    }

    /**
     * Builds and sends one POST and returns the raw body, or null on any exception, including a
     * failed connection or a null body. The JSON payload holds user_id and chatid when
     * current_user is set, plus token, wp_user_id and device.
     */
    public String postRequest(String feed) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        String param = "";

        JSONObject jsonObjectParam = new JSONObject();
        try {
            // A null current_user only omits user_id and chatid; the other three fields are still
            // sent.
            if (current_user != null) {
                jsonObjectParam.put("user_id", current_user.user_id);
                jsonObjectParam.put("chatid", current_user.chatid);
            }
            jsonObjectParam.put("token", token);
            jsonObjectParam.put("wp_user_id", wp_user_id);
            jsonObjectParam.put("device", DeviceType.Android.getValue());
        } catch (Exception ex) {

        }
        param = jsonObjectParam.toString();
        // The JSON is encoded with TextDecoder.encode and sent as a single "param" form field, and
        // the reply is decoded with ResponseParser.decodeText, so both ends must use the same scheme.
        param = TextDecoder.encode(param);
        formBuilder.add("param", param);
        FormBody formBody = formBuilder.build();
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder reqBuilder = new Request.Builder();
            // Each request carries a new header token from EasyGPS.generateSessionToken, separate
            // from the messaging token in the body.
            reqBuilder.addHeader("token", EasyGPS.generateSessionToken());
            reqBuilder = reqBuilder.url(webservice + feed);
            reqBuilder = reqBuilder.post(formBody);
            // execute blocks the calling thread until the reply arrives.
            Response response = client.newCall(reqBuilder.build()).execute();
            return response.body().string();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Makes sure a logged-in user has a chat session before check_chatid. It tries registerUser
     * first, and any registration error switches the listener and tries loginUser with the same
     * chlogin and chpass. Either success stores chlogin, so later launches go straight to
     * check_chatid.
     */
    public void validate_chat_sdk() {
        // Logged-out users, and users already marked chlogin, skip registration and login.
        if (prefs.getBoolean("login", false) == false || prefs.getBoolean("chlogin", false) == true) {
            check_chatid();
            return;
        }
        final ChatHelper chatHelper = new ChatHelper(ctx);

        final ChatHelper.ChatStatusListener loginListener = new ChatHelper.ChatStatusListener() {
            @Override
            public void onSuccess() {
                prefsEditor.putBoolean("chlogin", true).commit();
                check_chatid();
            }

            @Override
            public void onError(String err, Exception e) {
                // loginUser reports its own failures with an empty field. An "auth" here is the
                // failed registration's second report (its login is taken), which arrives once this
                // listener is set; this login's own result follows it.
                if (!err.equals("auth")) {
                    // A failed login reuses code 2, shown as the programm_error retry dialog, and
                    // retry reruns the whole request chain.
                    dialog_error = 2;
                    show_dialog();
                }
            }

            @Override
            public void onRegistered() {

            }

        };
        ChatHelper.ChatStatusListener registerListener = new ChatHelper.ChatStatusListener() {
            @Override
            public void onRegistered() {
                prefsEditor.putBoolean("chlogin", true).commit();
                check_chatid();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String err, Exception e) {
                    // loginListener replaces registerListener before the login call, so the login
                    // result goes to it.
                    chatHelper.setListener(loginListener);
                    chatHelper.loginUser(current_user.chlogin, current_user.full_name, current_user.chpass);
            }
        };
        // The listener is set before registerUser so the registration callbacks reach it.
        chatHelper.setListener(registerListener);
        chatHelper.registerUser(current_user.chlogin, current_user.email, current_user.full_name, current_user.chpass);
    }

    /**
     * Sets startupDone when there is nothing to sync: no current user, an empty id, or a stored
     * chatid equal to the chat client's own id. Otherwise UpdateChatIdTask sends the new id and
     * sets startupDone on success.
     */
    public void check_chatid() {
        // The null check comes first, so current_user.id is read only for a non-null user.
        if (current_user == null || current_user.id.trim().equals("")) {
            startupDone = true;
            if (minTimeElapsed) {
                goto_next();
            }
            return;
        }
        if (current_user.chatid.equals(TinodeManager.getTinode().getMyId())) {
            startupDone = true;
            if (minTimeElapsed) {
                goto_next();
            }
        } else {
            // The new id goes into memory before the task starts because postRequest reads
            // current_user.chatid when it builds the request.
            current_user.chatid = TinodeManager.getTinode().getMyId();

            UpdateChatIdTask updateChatIdTask = new UpdateChatIdTask();
            updateChatIdTask.execute();
        }
    }

    /**
     * Shows a forced or an optional update prompt, with update_link behind the positive button.
     * Forced uses force_update_message, labels the negative button exit and can't be cancelled.
     * Optional uses update_message and a skip button, and it can be cancelled.
     */
    public void show_update_dialog(final boolean forced) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // If no app can open update_link, startActivity throws and the
                            // activity finishes. For a forced update, dialog_error stays 7 after
                            // the link opens, so onResume shows the dialog again when the user
                            // returns.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(update_link));
                            startActivity(i);
                        } catch (Exception ex) {
                            dialog.dismiss();
                            SplashActivity.this.finish();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        // skipping an optional update continues through the dismiss listener
                        if (forced) {
                            ActivityCompat.finishAffinity(SplashActivity.this);
                        }
                        break;
                }
            }
        };
        String skip = getString(R.string.skip);
        String updateMsg = this.update_message;
        if (forced) {
            skip = getString(R.string.exit);
            updateMsg = this.force_update_message;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final AlertDialog dialog = builder.setMessage(updateMsg).setPositiveButton(getString(R.string.update), dialogClickListener)
                .setNegativeButton(skip, dialogClickListener).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An optional dialog stays cancelable. Cancelling it also dismisses it, so back continues
        // startup just as skip does.
        if (forced) dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing an optional update dialog continues the normal flow. It calls
                // validate_chat_sdk only if the 3.5 s timer has already run; otherwise startupDone is
                // set and the timer handler moves on to goto_next.
                if (!forced) {
                    // Setting startupDone here before the chat step finishes means that if the
                    // timer fires later it goes straight to goto_next, and chat validation is
                    // skipped for this launch.
                    startupDone = true;
                    if (minTimeElapsed) {
                        validate_chat_sdk();
                    }
                }
            }
        });
        // An exception from show is ignored and no dialog appears.
        try {
            dialog.show();
        } catch (Exception ex) {

        }
        try {
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
            dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
            dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));

        } catch (Exception ex) {

        }
    }

    /**
     * Checks whether the device location settings satisfy createLocationRequest. If they do,
     * tracking starts at once. If the failure is resolvable, the system dialog opens with request
     * code 444, and onActivityResult starts tracking whatever the user chose. Other failures start
     * no tracking.
     */
    public void init_with_permission() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        final Task<LocationSettingsResponse> locationTask = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        locationTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationResponse) {
                // All location settings are satisfied.
                init_with_permission_high_accuracy();
            }
        });

        locationTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // ctx is this activity, so the cast holds.
                        resolvable.startResolutionForResult((Activity) ctx, 444);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Starts updates through LocationTracker and keeps only the first non-null fix, as strings,
     * both in the fields and in preferences. Later fixes return early at the is_load check.
     */
    public void init_with_permission_high_accuracy() {
        locationUtility = new LocationTracker(this);
        locationUtility.configure(4000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationUtility.startUpdates(new LocationTrackerListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (is_load)
                        return;
                    is_load = true;
                    lat_lng_exist = true;
                    lat = "" + location.getLatitude();
                    lng = "" + location.getLongitude();

                    // The values are stored for later launches; goto_next passes the fields as
                    // extras for this one.
                    prefsEditor.putString("user_lat", lat).commit();
                    prefsEditor.putString("user_lng", lng).commit();
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Describes the accuracy needed for the settings check only: 1000 ms interval, 500 ms fastest
     * interval, high accuracy. The tracker's own settings come from configure.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 444 is handled, and both of its outcomes start the tracker.
        switch (requestCode) {
            case 444:
                if (resultCode == RESULT_OK) {
                    init_with_permission_high_accuracy();
                } else {
                    init_with_permission_high_accuracy();
                }
        }
    }


    /**
     * Picks the next screen from stored flags. A logged-out user goes to LoginSmsActivity with
     * privacy. A logged-in user goes to HomeActivity2 when must_show_intro is false, and to
     * IntroActivity when it is true or unset. Both logged-in screens get lat_lng_exist, lat and
     * lng.
     */
    public void goto_next() {
        if (prefs.getBoolean("login", false) == false) {
            Intent iHome = new Intent(ctx, LoginSmsActivity.class);
            iHome.putExtra("privacy", privacy);
            startActivity(iHome);
        } else {
            if (prefs.getBoolean("must_show_intro",true)==false)
            {
                Intent iHome = new Intent(ctx, HomeActivity2.class);
                iHome.putExtra("lat_lng_exist", lat_lng_exist);
                iHome.putExtra("lat", lat);
                iHome.putExtra("lng", lng);
                startActivity(iHome);
            }
            else
            {
                Intent iHome = new Intent(ctx, IntroActivity.class);
                iHome.putExtra("lat_lng_exist", lat_lng_exist);
                iHome.putExtra("lat", lat);
                iHome.putExtra("lng", lng);
                startActivity(iHome);
            }

        }


        // close this activity
        finish();
    }


}
