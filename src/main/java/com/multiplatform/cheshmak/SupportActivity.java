/*
 * Screen for sending a support request. The user picks a topic in a dialog filled from the
 * support_topics string array and types a description, which is saved as a draft in the "init"
 * preferences on every edit. The send button checks both inputs and then runs SendSupportTask. Its
 * doInBackground calls postRequest and records the outcome in resultCode, and onPostExecute
 * reports it to the user. The isSending flag blocks a second send while one is in flight. On
 * success the draft is cleared and the activity finishes.
 */
package com.multiplatform.cheshmak;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.UserObject;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends SessionActivity {

    String baseUrl = "";
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    UserObject currentUser;

    EditText descEditText;

    TextView supportTypeTextView;

    Dialog topicDialog;
    NumberPicker topicPicker;

    /**
     * Refilled from the string array each time the dialog opens. Index i corresponds to picker
     * value i + 1.
     */
    ArrayList<String> topics;

    /**
     * An empty string means no topic has been confirmed yet. The send button refuses to post in
     * that state.
     */
    String selectedTopic = "";

    /**
     * Set in onPreExecute and cleared in onPostExecute, so taps on send during a request are
     * ignored.
     */
    boolean isSending = false;

    public void showMessage(String message, String color) {
        AppHelper.showSnackbar(message, color, context, findViewById(R.id.toolbar));
    }

    /**
     * Builds a new dialog on every call and preselects the last confirmed topic. The card is
     * hidden, then animated in after a 200 ms offset, and the expandable layout is expanded 550 ms
     * after the dialog is shown.
     */
    public void showTopicDialog() {

        final View layout = View.inflate(context, R.layout.dialog_support_type_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(layout);

        // Tapping the area outside the card closes the dialog without changing the selection.
        layout.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicDialog != null)
                    topicDialog.dismiss();
            }
        });

        // Kept invisible until cardAnimation starts, so the card does not flash before animating
        // in.
        layout.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);

        layout.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicPicker.clearFocus();
                // Picker values are 1-based. With three topics, value 3 selects topics.get(2).
                selectedTopic = topics.get(topicPicker.getValue() - 1);
                supportTypeTextView.setText(selectedTopic);
                topicDialog.dismiss();
            }
        });

        layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicDialog.dismiss();
            }
        });

        topicPicker = layout.findViewById(R.id.picker);
        // Clearing first prevents duplicate entries when the dialog is opened again.
        topics.clear();
        String[] topicsArray = getResources().getStringArray(R.array.support_topics);
        for (int i = 0; i < topicsArray.length; i++)
            topics.add(topicsArray[i]);

        // The range 1..size keeps value - 1 within the list's bounds in both the formatter and the
        // confirm handler.
        topicPicker.setMinValue(1);
        topicPicker.setMaxValue(topics.size());

        topicPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return topics.get(value - 1);
            }
        });
        // If selectedTopic is empty or matches no entry, the picker keeps its existing value.
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).equals(selectedTopic))
                topicPicker.setValue(i + 1);
        }

        ((ExpandableLayout) layout.findViewById(R.id.expandable_layout)).collapse(false);

        topicDialog = builder.create();
        topicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the card visible against the custom
        // background view.
        topicDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        topicDialog.show();
        Animation cardAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        // setFillAfter keeps the card in the animation's end state, so it does not snap back once
        // the animation finishes.
        cardAnimation.setFillAfter(true);
        cardAnimation.setStartOffset(200);

        layout.findViewById(R.id.cardview).startAnimation(cardAnimation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) layout.findViewById(R.id.expandable_layout)).expand();

                final ObjectAnimator secondAnim = ObjectAnimator.ofFloat(layout.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                secondAnim.setDuration(100);
                secondAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_layout2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        context = this;

        // Uses the same "init" file that SessionActivity reads the "login" flag from.
        preferences = getSharedPreferences("init", MODE_PRIVATE);
        prefsEditor = preferences.edit();

        baseUrl = AppConfig.getBaseUrl();

        currentUser = new UserObject();
        // If get_current_user throws, the empty UserObject created above remains in use.
        try {
            currentUser = UserObject.get_current_user(context);
        } catch (Exception ex) {
        }

        descEditText = findViewById(R.id.desc_et);
        // Restores any unsent description from a previous visit, defaulting to empty text.
        descEditText.setText(preferences.getString("draft_support", ""));

        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The draft is saved trimmed on every edit, so a restored draft loses leading and
                // trailing whitespace.
                prefsEditor.putString("draft_support", descEditText.getText().toString().trim()).apply();
            }
        });

        supportTypeTextView = findViewById(R.id.support_type_tv);

        topics = new ArrayList<>();

        // Checks run in order: no send already in flight, a topic chosen, and a description that
        // is not blank after trimming.
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSending)
                    return;

                if (selectedTopic.equals("")) {
                    showMessage(getString(R.string.error_select_topic), "red");
                    return;
                }

                if (descEditText.getText().toString().trim().equals("")) {
                    showMessage(getString(R.string.error_support_desc), "red");
                    return;
                }

                new SendSupportTask().execute();
            }
        });

        findViewById(R.id.reason_type_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the raw response body, or null if building or executing the request throws. The
     * content field is sent untrimmed, unlike the saved draft.
     */
    public String postRequest(String path) {

        FormBody formBody = null;
        // The JSON payload is encrypted with TextDecoder.encode and sent as a single form field
        // named param.
        formBody = new FormBody.Builder().add("param", TextDecoder.encode(new JSONObject() {
            {
                // A failed put is swallowed, and the JSON is sent without the remaining keys.
                try {
                    put("user_id", currentUser.user_id);
                    put("title", selectedTopic);
                    put("content", descEditText.getText().toString());
                } catch (Exception ex) {
                }
            }
        }.toString())).build();

        String result = null;
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(baseUrl + path);
            // A fresh token from EasyGPS.generateSessionToken() is attached to every request.
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.post(formBody);
            // Any failure here leaves result null, which doInBackground treats as a connection
            // error.
            result = client.newCall(requestBuilder.build()).execute().body().string();
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * resultCode stays 0 only when the server answers "true". It is set to 1 for no response or a
     * blank decoded response, 2 for any other result value, and 3 for malformed JSON.
     */
    public class SendSupportTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                isSending = true;
                findViewById(R.id.send_loading).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            String result = postRequest("add_support_request");
            if (result == null) {
                resultCode = 1;
                return false;
            }

            // A response that decodes to null or only whitespace is treated like a connection
            // failure.
            result = ResponseParser.decodeText(result);
            if (result == null || result.trim().equals("")) {
                resultCode = 1;
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "result" key makes getString throw, which gives code 3. A response of
                // {"result":"false"} gives code 2.
                if (jsonObject.getString("result").trim().equals("true")) {
                    return true;
                } else {
                    resultCode = 2; // SOME_THING_ERROR
                    return false;
                }
            } catch (JSONException e) {
                resultCode = 3; // Json Parse Error
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Reset before the result is reported, so the user can retry after a failure.
            isSending = false;
            findViewById(R.id.send_loading).setVisibility(View.GONE);

            // Codes 2 and 3 show the same message, so the user sees no difference between them.
            if (resultCode == 1) { // Connection Error
                showMessage(context.getString(R.string.connection_error), "red");
            } else if (resultCode == 3) // Json Parse Error
            {
                showMessage(context.getString(R.string.programm_error), "red");
            } else if (resultCode == 2) // SOME_THING_ERROR
            {
                showMessage(context.getString(R.string.programm_error), "red");
            } else if (resultCode == 0) // Success
            {
                // Clearing the draft means the next visit starts with an empty description.
                prefsEditor.putString("draft_support", "").apply();
                AppHelper.showToast(getString(R.string.support_send_successful), "green", context);
                SupportActivity.this.finish();
            }
        }
    }
}
