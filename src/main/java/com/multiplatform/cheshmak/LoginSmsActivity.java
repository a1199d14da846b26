/*
 * Runs a sign-in screen that works either by an email code or by a Google account. SendCodeTask
 * asks the server to mail a code. LoginTask then posts the email and that code, or only the Google
 * account email, to the login endpoint through the shared requestServer helper. A 30-second resend
 * cooldown is stored in the "init" preferences under "time_to_send". canResend, updateResendText
 * and a main-looper Handler that ticks once a second all read it, and onPause and onResume stop
 * and restart that tick. The loading flag keeps a second task from starting while one runs, and
 * the login result leads either to RegisterActivity for unknown users or to SplashActivity after
 * the user is stored.
 */
package com.multiplatform.cheshmak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.multiplatform.enums.DeviceType;
import com.multiplatform.enums.ErrorType;
import com.multiplatform.enums.RegisterType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.UserObject;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSmsActivity extends AppCompatActivity {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Handler resendHandler;
    TextView resendText;
    ImageView resendIcon;
    EditText emailInput, codeInput;
    /**
     * Filled from AppConfig in onCreate; requestServer appends the endpoint name to it with no
     * separator, for example "login" or "send_verify_email".
     */
    String baseUrl = "";
    /**
     * canResend needs strictly more whole seconds than this, so a resend becomes possible once 31
     * full seconds have passed since the last successful send.
     */
    int resendIntervalSeconds = 30;// seconds
    /**
     * Starts as an empty object so requestServer can send a user_id before any login. LoginTask
     * replaces it with the parsed server user, which may be null.
     */
    UserObject user = new UserObject();
    /**
     * Shared guard for both tasks and the login button: it is set in each task's onPreExecute and
     * cleared in onPostExecute, so taps made during a request are ignored.
     */
    boolean loading = false;
    /**
     * Stays empty until the asynchronous Firebase token request in onCreate succeeds, so any
     * request sent before that carries an empty token.
     */
    String fcmToken = "";
    Dialog termsDialog;
    CallbackManager callbackManager;
    GoogleSignInClient googleSignInClient;
    /**
     * Must match the check in onActivityResult so that Google results reach
     * handleGoogleSignInResult instead of callbackManager.
     */
    int googleSignInRequestCode = 1010;
    /**
     * Filled only by a Google sign-in. requestServer uses socialEmail for social logins, and all
     * four values are forwarded to RegisterActivity.
     */
    String socialGivenName = "", socialFamilyName = "", socialImageUrl = "", socialEmail = "";
    RegisterType socialRegisterType = RegisterType.social_google;

    private void startGoogleSignIn() {
        googleSignInClient.signOut();
        // The chosen account comes back through onActivityResult under googleSignInRequestCode.
        startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Cleared first so that a failed attempt cannot carry an earlier account's values into
            // a later registration.
            socialGivenName = "";
            socialFamilyName = "";
            socialImageUrl = "";
            socialEmail = "";
            // getResult throws ApiException when the sign-in failed or was cancelled. The outer
            // catch then shows the red failure message, and no login request is made.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            socialEmail = account.getEmail();
            // With no profile photo, getPhotoUrl returns null and toString throws; the empty catch
            // leaves socialImageUrl as "".
            try {
                socialImageUrl = account.getPhotoUrl().toString();
            } catch (Exception e) {
            }
            socialFamilyName = account.getFamilyName();
            socialGivenName = account.getGivenName();
            account.getId();
            socialRegisterType = RegisterType.social_google;
            // LoginTask(true) sends only socialEmail with no code; the server's answer decides
            // between logging in and opening registration.
            new LoginTask(true).execute();
        } catch (Exception e) {
            showMessage(context.getString(R.string.action_failed), "red");
        }
    }

    public boolean canResend() {
        // Reads the timestamp that SendCodeTask writes on success. With nothing stored, the
        // default of 0 makes the elapsed time huge, so the first send is allowed.
        long lastTime = prefs.getLong("time_to_send", 0);
        long currentTime = System.currentTimeMillis();
        // Integer division truncates. With the last send at 1,000,000 ms, a time of 1,030,900
        // gives 30 and false, while 1,031,000 gives 31 and true.
        long duration = (currentTime - lastTime) / 1000;// seconds
        if (duration > resendIntervalSeconds) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one JSON object, passes its string through TextDecoder.encode and posts it as the
     * single form field "param", with a "token" header from EasyGPS. OkHttp's execute blocks until
     * the reply arrives. Any failure returns null, from a network error to a missing body, and
     * both tasks treat null as a connection error (resultCode 1).
     */
    public String requestServer(String endpoint, boolean is_social) {
        FormBody.Builder form = new FormBody.Builder();
        JSONObject param = new JSONObject();
        // Errors while putting fields are swallowed, so the request is still sent with whatever
        // fields were added before the failure.
        try {
            // user becomes null after a login response whose user could not be parsed; user_id is
            // then left out instead of causing an exception.
            if (user != null)
                param.put("user_id", user.user_id);
            // The social branch sends the Google account email and no code. The email branch reads
            // both input boxes, so a verification-email request also carries whatever is in the
            // code box.
            if (is_social) {
                param.put("token", fcmToken);
                param.put("email", socialEmail);
            } else {
                param.put("token", fcmToken);
                param.put("email", emailInput.getText().toString().trim());
                param.put("code", codeInput.getText().toString().trim());
            }
            // Device identity fields are added to every request to both endpoints.
            param.put("imei", AppHelper.getAndroidId(context));
            param.put("device", DeviceType.Android.getValue());
            param.put("os_version", AppHelper.getAndroidVersionInfo());
            param.put("device_model", AppHelper.getDeviceInfo());
            param.put("device_brand", Build.BRAND);
        } catch (Exception ignored) {
        }
        form.add("param", TextDecoder.encode(param.toString()));
        FormBody body = form.build();
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(baseUrl + endpoint);
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.post(body);
            Request request = requestBuilder.build();
            return client.newCall(request).execute().body().string();
        } catch (Exception ignored) {
        }
        return null;
    }

    public void updateResendText(boolean isActive) {
        // The icon is shown only when the label itself is visible, so on the email step, where the
        // label is hidden, the icon stays hidden as well.
        if (isActive) {
            resendText.setText(getString(R.string.resend_email));
            if (resendText.getVisibility() == View.VISIBLE)
                resendIcon.setVisibility(View.VISIBLE);
        } else {
            long lastTime = prefs.getLong("time_to_send", 0);
            long currentTime = System.currentTimeMillis();
            long duration = (currentTime - lastTime) / 1000;// seconds
            // Gives the seconds left, which replace "***" in time_to_resend: 12 whole seconds
            // after a send, remain = 30 − 12 = 18.
            int remain = (int) (resendIntervalSeconds - duration);
            resendText.setText(getString(R.string.time_to_resend).replace("***", "" + remain));
            resendIcon.setVisibility(View.GONE);
        }
    }

    public void showMessage(String message, String type) {
        // The colour names "red" and "green" go straight to AppHelper.showSnackbar, which anchors
        // the snackbar on main_container.
        AppHelper.showSnackbar(message, type, context, findViewById(R.id.main_container));
    }

    /**
     * Shows the text passed to this activity as the "privacy" extra; tapping the bg view dismisses
     * the dialog.
     */
    public void showTermsDialog() {
        final View dialogView = View.inflate(this.context, R.layout.dialog_terms_conditions, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.CustomDialog);
        builder.setView(dialogView);
        dialogView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsDialog != null)
                    termsDialog.dismiss();
            }
        });
        // The scroll area starts hidden and is animated with dialog_in after a 200 ms offset;
        // fillAfter keeps the animation's final state.
        dialogView.findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
        try {
            ((TextView) dialogView.findViewById(R.id.content)).setText(getIntent().getStringExtra("privacy"));
        } catch (Exception e) {
        }
        ExpandableLayout expandableLayout = dialogView.findViewById(R.id.expandable_layout);
        // Collapsed without animation so that the delayed expand below is what the user sees; it
        // runs 550 ms (100 + 150 + 300) after the dialog is shown.
        expandableLayout.collapse(false);
        termsDialog = builder.create();
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        termsDialog.show();
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        dialogView.findViewById(R.id.scroll).startAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();

            }
        }, 100 + 150 + 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results go to handleGoogleSignInResult, and every other request code is passed on
        // to callbackManager.
        if (requestCode == googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        context = this;
        // The "init" file holds the resend timestamp plus the login, location and intro flags that
        // the tasks write.
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        baseUrl = AppConfig.getBaseUrl();

        emailInput = findViewById(R.id.email_et);
        codeInput = findViewById(R.id.code_et);
        resendText = findViewById(R.id.resend_tv);
        resendIcon = findViewById(R.id.resend_iv);
        // The screen starts on the email step, with the code field and the resend row hidden.
        resendText.setVisibility(View.INVISIBLE);
        resendIcon.setVisibility(View.GONE);
        findViewById(R.id.code_cnt).setVisibility(View.GONE);
        findViewById(R.id.terms_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });

        findViewById(R.id.message_tv2).setVisibility(View.GONE);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.hideKeyboard(context);
                if (loading)
                    return;
                // A visible code container marks the code step, so this one button either checks
                // the code or asks for a new one.
                if (findViewById(R.id.code_cnt).getVisibility() == View.VISIBLE) {
                    // the server checks the code sent to the email
                    new LoginTask(false).execute();
                } else {
                    // While the cooldown runs, a tap on the email step does nothing and shows no
                    // message.
                    if (canResend()) {
                        if (!AppHelper.isEmail(emailInput.getText().toString().trim())) {
                            showMessage(context.getString(R.string.email_error), "red");
                            return;
                        }
                        new SendCodeTask().execute();
                    }
                }
            }
        });
        findViewById(R.id.resend_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the email step only after the cooldown has passed. It stops the
                // tick and keeps the resend label hidden, so updateResendText(true) only resets
                // the label's text.
                if (resendText.getVisibility() == View.VISIBLE && canResend()) {
                    AppHelper.hideKeyboard(context);
                    findViewById(R.id.message_tv2).setVisibility(View.GONE);
                    findViewById(R.id.message_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.enter_valid_email_msg).setVisibility(View.VISIBLE);
                    resendText.setVisibility(View.INVISIBLE);
                    resendIcon.setVisibility(View.GONE);
                    findViewById(R.id.code_cnt).setVisibility(View.GONE);
                    findViewById(R.id.mobile_cnt).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.login_tv)).setText(R.string.register_or_login);
                    if (resendHandler != null)
                        resendHandler.removeCallbacksAndMessages(null);
                    updateResendText(true);
                }
            }
        });
        FirebaseMessaging fbMsg = null;
        // The token fetch is asynchronous, and failures, including getInstance throwing, are
        // ignored so the screen still works with an empty token.
        try {
            fbMsg = FirebaseMessaging.getInstance();
            fbMsg.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new Instance ID token
                    fcmToken = task.getResult();
                }
            });
        } catch (Exception e) {
        }
        // Hides bottom_texts while the soft keyboard is open and shows it again when the keyboard
        // closes.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener((Activity) context, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen)
                    findViewById(R.id.bottom_texts).setVisibility(View.GONE);
                else
                    findViewById(R.id.bottom_texts).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.google_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });
        // requestEmail is needed because handleGoogleSignInResult reads account.getEmail, which
        // becomes socialEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Created here because onResume, which runs after onCreate, posts to it. Each tick
        // refreshes the label and posts itself again one second later until canResend turns true,
        // leaving the label in its active text.
        resendHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateResendText(canResend());
                if (!canResend()) {
                    resendHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button acts as back; the item is still passed to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick so no label updates are queued while the screen is paused; onResume
        // restarts it if the cooldown is still running.
        if (resendHandler != null)
            resendHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is recomputed from the stored timestamp, so paused time counts: resuming 20 s
        // after a send shows 10 and restarts the tick.
        if (canResend()) {
            updateResendText(true);
        } else {
            updateResendText(false);
            resendHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Asks "send_verify_email" to mail a code. resultCode is 0 for success, 1 for no or empty
     * response, 2 when the server refused with its error_message, and 3 for unparseable JSON;
     * onPostExecute turns each into a message.
     */
    public class SendCodeTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        String error_message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            try {
                findViewById(R.id.login_loading).setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            String response = requestServer("send_verify_email", false);
            if (response == null) {
                resultCode = 1;
                return false;
            } else {
                String result = ResponseParser.decodeText(response);
                if (result == null || result.trim().equals("")) {
                    resultCode = 1;
                    return false;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("result").trim().equals("true")) {
                            resultCode = 0;
                            return true;
                        } else {
                            resultCode = 2;
                            // A missing error_message throws JSONException, which leads to code 3
                            // instead of 2.
                            error_message = jsonObject.getString("error_message");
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
            loading = false;
            findViewById(R.id.login_loading).setVisibility(View.GONE);
            if (resultCode == 1) {
                showMessage(context.getString(R.string.connection_error), "red");
            } else if (resultCode == 3) {
                showMessage(context.getString(R.string.programm_error), "red");
            } else if (resultCode == 2) {
                showMessage(error_message, "red");
            } else if (resultCode == 0) {
                // The timestamp is written only on success, so only a successful send starts the
                // cooldown.
                prefsEditor.putLong("time_to_send", System.currentTimeMillis()).commit();
                showMessage(context.getString(R.string.sms_will_be_send), "green");
                resendText.setVisibility(View.VISIBLE);
                // Switches to the code step, then restarts the one-second tick from an empty queue
                // so that only one tick chain runs.
                findViewById(R.id.code_cnt).setVisibility(View.VISIBLE);
                findViewById(R.id.mobile_cnt).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.login_tv)).setText(R.string.active);
                if (resendHandler != null)
                    resendHandler.removeCallbacksAndMessages(null);
                updateResendText(false);
                resendHandler.sendEmptyMessageDelayed(0, 1000);
                codeInput.setText("");
                findViewById(R.id.message_tv2).setVisibility(View.VISIBLE);
                findViewById(R.id.message_tv).setVisibility(View.GONE);
                findViewById(R.id.enter_valid_email_msg).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts to "login". is_social selects the request fields in requestServer and is forwarded to
     * RegisterActivity. resultCode is 0 when logged in, 1 for no response, 2 for an unknown user
     * sent to registration, 3 for a JSON error or an unparseable user, and 500 for any other
     * server refusal, shown as a toast.
     */
    public class LoginTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        String privacy = "";
        String error_message = "";
        String error_code = "";
        boolean is_social = false;

        public LoginTask(boolean is_social) {
            this.is_social = is_social;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = true;
                findViewById(R.id.login_loading).setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            String response = requestServer("login", is_social);
            if (response == null) {
                resultCode = 1;
                return false;
            } else {
                String result = ResponseParser.decodeText(response);
                if (result == null || result.trim().equals("")) {
                    resultCode = 1;
                    return false;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("result").trim().equals("true")) {
                            // Countries are saved before the user is parsed; a missing "countries"
                            // or "user" key throws and leads to code 3.
                            AppHelper.saveCountriesJson(context, jsonObject.getString("countries"));
                            // Replaces the shared user, so later requests carry the new id, or no
                            // id when parsing returned null.
                            user = ResponseParser.parseUser(context, jsonObject.getJSONObject("user"));
                            if (user != null) {
                                UserObject.set_current_user(context, user);
                                prefsEditor.putString("user_lat", user.latitude).commit();
                                prefsEditor.putString("user_lng", user.longitude).commit();
                                prefsEditor.putBoolean("login", true).commit();
                                resultCode = 0;
                                return true;
                            } else {
                                resultCode = 3;
                                return false;
                            }
                        } else {
                            error_message = jsonObject.getString("error_message");
                            error_code = jsonObject.getString("error_code");
                            // 500 is the default for a refused login, and only user_not_exist is
                            // raised to 2. If that response lacks "countries" or post.content, the
                            // JSONException gives 3 instead.
                            resultCode = 500;
                            if (error_code.equals(ErrorType.user_not_exist.getValueStr())) {
                                AppHelper.saveCountriesJson(context, jsonObject.getString("countries"));
                                privacy = jsonObject.getJSONObject("post").getString("content").replace("&nbsp;", " ");
                                resultCode = 2;
                            }
                            // An optional "privacy" field overrides the text taken from
                            // post.content; when it is absent, the catch keeps the earlier value.
                            try {
                                privacy = jsonObject.getString("privacy");
                            } catch (Exception e) {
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
            loading = false;
            findViewById(R.id.login_loading).setVisibility(View.GONE);
            if (resultCode == 1) {
                showMessage(context.getString(R.string.connection_error), "red");
            } else if (resultCode == 3) {
                showMessage(context.getString(R.string.programm_error), "red");
            } else if (resultCode == 2) {
                Intent intent = new Intent(context, RegisterActivity.class);
                // The email box text is sent even for a social login, where it may be empty; the
                // Google data travels in the social_* extras.
                intent.putExtra("email", emailInput.getText().toString().trim());
                intent.putExtra("privacy", privacy);
                intent.putExtra("is_social", is_social);
                intent.putExtra("social_name", socialGivenName + " " + socialFamilyName);
                intent.putExtra("social_email", socialEmail);
                intent.putExtra("social_register_type", socialRegisterType.getValue());
                if (socialImageUrl == null)
                    socialImageUrl = "";
                intent.putExtra("social_image", socialImageUrl);
                startActivity(intent);
            } else if (resultCode == 500) {
                Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
            } else if (resultCode == 0) {
                // Marks intro and tutorial as done and sets chat_counter_login before
                // SplashActivity opens. finishAffinity then closes this screen together with the
                // activities below it in the task, so back does not return to login.
                prefsEditor.putBoolean("must_show_intro", false).commit();
                prefsEditor.putBoolean("must_show_tutorial", false).commit();
                Intent intent = new Intent(context, SplashActivity.class);
                prefsEditor.putBoolean("chat_counter_login", true).commit();
                startActivity(intent);
                ((Activity) context).finishAffinity();
            }
        }
    }
}
