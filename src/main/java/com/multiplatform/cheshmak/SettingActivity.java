/*
 * Settings screen that stores three notification switches and lets the user delete their account
 * after picking a reason. The switches write straight to the "init" SharedPreferences as they
 * change. The reason button opens a picker dialog that sets selectedReason and its label. The
 * delete button requires that reason, then opens a confirmation dialog whose confirm button starts
 * DeleteAccountTask. The task posts the user id, reason and description to "delete_user" through
 * postRequest, and on success shows a toast and logs the user out. The dialog field holds
 * whichever of the two dialogs was built last, and deleting blocks a second delete while one runs.
 */
package com.multiplatform.cheshmak;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.UserObject;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends SessionActivity {

    Context context;
    SharedPreferences preferences;
    String baseUrl = "";
    SwitchCompat notificationSwitch, notificationSoundSwitch, notificationVibrateSwitch;
    SharedPreferences.Editor preferencesEditor;
    TextView supportTypeView;
    EditText descriptionInput;
    /**
     * Shared by both dialogs: each show method overwrites it, and every button inside a dialog
     * dismisses through it.
     */
    Dialog dialog;
    NumberPicker reasonPicker;
    ArrayList<String> reasonList;
    /**
     * Empty until a reason is confirmed in the picker. The delete button refuses to proceed while
     * it is empty, and postRequest sends it as "title".
     */
    String selectedReason = "";
    UserObject user;
    /**
     * Set in onPreExecute and cleared in onPostExecute of DeleteAccountTask; while it is true the
     * delete button does nothing.
     */
    boolean deleting = false;

    /**
     * Builds and shows the confirmation dialog for deleting the account. The card starts invisible
     * and is revealed by the dialog_in animation after a 200 ms offset. The expandable section is
     * collapsed without animation and expanded 550 ms after the dialog is shown.
     */
    public void showDeleteAccountDialog() {
        final View dialogView = View.inflate(context, R.layout.dialog_delete_account_layout, null);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(dialogView);


        // Tapping the backdrop closes the dialog without deleting anything.
        dialogView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();

                }

            }
        });

        dialogView.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);



        // Starts the deletion and closes the dialog at once. Progress and the result are then
        // shown on the settings screen by the task, not in this dialog.
        dialogView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DeleteAccountTask().execute();

                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        ((ExpandableLayout) dialogView.findViewById(R.id.expandable_layout)).collapse(false);

        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        Animation cardAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_in);

        cardAnimation.setFillAfter(true);
        cardAnimation.setStartOffset(200);
        (dialogView.findViewById(R.id.cardview)).startAnimation(cardAnimation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) dialogView.findViewById(R.id.expandable_layout)).expand();

                ObjectAnimator animator = ObjectAnimator.ofFloat(dialogView.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);
                animator.addListener(new Animator.AnimatorListener() {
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

    /**
     * Anchors the snackbar to the toolbar view; the color string is passed to AppHelper unchanged.
     */
    public void showSnackbar(String str, String color) {
        AppHelper.showSnackbar(str, color, context, findViewById(R.id.toolbar));


    }

    /**
     * Opens a picker over the delete_types string array and, on confirm, stores the chosen text in
     * selectedReason and the label. Picker values run from 1 to the list size, so value v maps to
     * reasonList index v - 1. It uses the same card animation and delayed expand timing as the
     * delete dialog.
     */
    public void showReasonDialog() {
        final View dialogView = View.inflate(context, R.layout.dialog_reason_delete_account_layout, null);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(dialogView);


        dialogView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();

                }

            }
        });

        dialogView.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);



        dialogView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reasonPicker.clearFocus();
                // Example: with three reasons and the picker on 2, reasonList.get(1), the second
                // reason, becomes selectedReason and the label text.
                selectedReason = reasonList.get(reasonPicker.getValue() - 1);
                supportTypeView.setText(selectedReason);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        reasonPicker = dialogView.findViewById(R.id.picker);
        // Cleared before refilling, so reopening the dialog does not append the array a second
        // time and stretch the picker range.
        reasonList.clear();
        String[] reasons = getResources().getStringArray(R.array.delete_types);

        for (int i = 0; i < reasons.length; i++) {
            reasonList.add(reasons[i]);
        }
        reasonPicker.setMinValue(1);
        reasonPicker.setMaxValue(reasonList.size());

        // Shows the reason text instead of the number, using the same v - 1 mapping as the confirm
        // button.
        reasonPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int val) {

                return reasonList.get(val - 1);
            }
        });
        // Preselects the reason chosen earlier. When selectedReason is empty or matches nothing,
        // the value is left as the picker already has it.
        for (int i = 0; i < reasonList.size(); i++) {
            if (reasonList.get(i).equals(selectedReason)) {
                reasonPicker.setValue(i + 1);
            }
        }

        ((ExpandableLayout) dialogView.findViewById(R.id.expandable_layout)).collapse(false);

        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        Animation cardAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_in);

        cardAnimation.setFillAfter(true);
        cardAnimation.setStartOffset(200);
        (dialogView.findViewById(R.id.cardview)).startAnimation(cardAnimation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) dialogView.findViewById(R.id.expandable_layout)).expand();

                ObjectAnimator animator = ObjectAnimator.ofFloat(dialogView.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);
                animator.addListener(new Animator.AnimatorListener() {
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
        setContentView(R.layout.setting_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        // preferencesEditor is kept for the whole screen, and each switch listener commits through
        // it.
        context = this;
        preferences = this.getSharedPreferences(
                "init", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        baseUrl = AppConfig.getBaseUrl();
        user = new UserObject();
        try {
            user = user.get_current_user(context);
        } catch (Exception e) {
        }
        descriptionInput = findViewById(R.id.desc_et);
        supportTypeView = findViewById(R.id.support_type_tv);
        reasonList = new ArrayList<>();
        notificationSwitch = findViewById(R.id.notification_sw);
        notificationSoundSwitch = findViewById(R.id.notification_sound_sw);
        notificationVibrateSwitch = findViewById(R.id.notification_vibrate_sw);


        // Each switch defaults to on when its key was never written. The values are set before the
        // listeners are attached, so restoring them writes nothing back.
        notificationSwitch.setChecked(preferences.getBoolean("notification", true));
        notificationSoundSwitch.setChecked(preferences.getBoolean("notification_sound", true));
        notificationVibrateSwitch.setChecked(preferences.getBoolean("notification_vibrate", true));

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously. Turning notifications off disables the sound and
                // vibrate switches but leaves their stored values as they were.
                preferencesEditor.putBoolean("notification", isChecked).commit();
                if (!isChecked) {
                    notificationSoundSwitch.setEnabled(false);
                    notificationVibrateSwitch.setEnabled(false);
                } else {
                    notificationSoundSwitch.setEnabled(true);
                    notificationVibrateSwitch.setEnabled(true);
                }
            }
        });
        notificationSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesEditor.putBoolean("notification_sound", isChecked).commit();
            }
        });

        notificationVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesEditor.putBoolean("notification_vibrate", isChecked).commit();


            }
        });



        findViewById(R.id.delete_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps while a deletion is in flight, then requires a reason before asking
                // for confirmation.
                if (deleting) {
                    return;
                }
                if (selectedReason.equals("")) {

                    showSnackbar(getString(R.string.error_delete_account_reason), "red");
                    return;
                }
                showDeleteAccountDialog();
            }
        });



        findViewById(R.id.reason_type_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showReasonDialog();
            }
        });


        // Shows the installed version name after the version label; if the package lookup fails,
        // the label is hidden.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            findViewById(R.id.version_tv).setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the delete request. user_id, the selected reason as "title" and the description text
     * go into a JSON object, which is encoded with TextDecoder.encode and sent as the single form
     * field "param" with a session token header. Values are read at call time, so the description
     * sent is whatever the field holds when the task runs. Returns the body text, or null on any
     * exception.
     */
    public String postRequest(String link) {
        FormBody.Builder builder =
                new FormBody.Builder();

        JSONObject params = new JSONObject();
        // A failure while filling params is ignored, and whatever keys were added so far are still
        // encoded and sent.
        try {
            params.put("user_id", user.user_id);
            params.put("title", selectedReason);
            params.put("content", descriptionInput.getText().toString());

        } catch (Exception e) {

        }
        builder.add("param", TextDecoder.encode(params.toString()));

        FormBody body = builder
                .build();


        OkHttpClient client;
        try {


            client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());

            requestBuilder.url(baseUrl + link);
            requestBuilder.post(body);

            final Response response = client.newCall(requestBuilder.build()).execute();
            return response.body().string();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Runs the delete request and reports the outcome on the settings screen; errorCode and
     * errorMessage carry the result from doInBackground to onPostExecute.
     */
    public class DeleteAccountTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        // 0 = success, 1 = connection error, 2 = request rejected, 3 = invalid response, 500 = server message
        int errorCode = 0;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                deleting = true;

                findViewById(R.id.delete_account_loading).setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postRequest(
                    "delete_user");


            // A null reply or empty decoded text gives 1, unparsable JSON or a missing "result"
            // gives 3, and a "result" other than "true" gives 2 or 500.
            if (response != null) {

                String result = ResponseParser.decodeText(response);

                if (!(result == null || result.trim().equals(""))) {

                    try {

                        JSONObject jsonObj = new JSONObject(result);
                        String responseResult;
                        responseResult = jsonObj.getString("result");

                        if (responseResult.trim().equals("true")) {

                            return true;

                        } else {
                            // Starts at 2 and becomes 500 only if the reply carries an
                            // "error_message" string, which is then shown to the user as is.
                            // Example: {"result":"false"} ends with code 2 and the generic error,
                            // while a reply that also has "error_message" ends with 500 and that
                            // text.
                            errorCode = 2;
                            try {
                                errorMessage = jsonObj.getString("error_message");
                                errorCode = 500;
                            } catch (Exception e) {
                            }

                            return false;

                        }

                    } catch (JSONException e) {
                        errorCode = 3;
                        return false;

                    }

                } else {
                    errorCode = 1;
                    return false;

                }

            } else {
                errorCode = 1;
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The loading indicator and the deleting flag are reset on every outcome, so the
            // button works again after a failure.
            deleting = false;

            findViewById(R.id.delete_account_loading).setVisibility(View.GONE);
            if (errorCode == 1) {

                showSnackbar(context.getString(R.string.connection_error), "red");

            } else if (errorCode == 3) {
                showSnackbar(context.getString(R.string.programm_error), "red");
            } else if (errorCode == 2) {
                showSnackbar(context.getString(R.string.programm_error), "red");
            } else if (errorCode == 500) {
                showSnackbar(errorMessage, "red");

            } else if (errorCode == 0) {
                // Success path: the toast is shown first, then LoginRedirector's logout is called
                // with this context.
                Toast.makeText(context, getString(R.string.your_account_deleted), Toast.LENGTH_LONG).show();
                (new LoginRedirector(context)).logout();


            }

        }
    }
}
