/*
 * Loads the privacy policy text from the server and shows it in a text view, with swipe-to-refresh
 * to reload it. onCreate wires the refresh listener and starts a first LoadPolicyTask. Each task
 * posts to "get_privacy" through postRequest, decodes the reply with ResponseParser and records
 * the outcome in its errorCode. onPostExecute then either puts policyContent into content_tv or
 * shows an error line in errorView. policyContent and loading are activity fields that the task
 * writes and reads back when it finishes.
 */
package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.UserObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends SessionActivity {

    Context context;
    SharedPreferences preferences;
    String baseUrl = "";
    SwipeRefreshLayout refreshLayout;
    boolean loading;
    TextView errorView;
    /**
     * Filled by doInBackground only on a successful reply, and read by onPostExecute when
     * errorCode stays 0.
     */
    String policyContent = "";

    /**
     * Reveals errorView with the given text; onPreExecute hides and clears it again at the start
     * of the next load.
     */
    public void showMessage(String str, String color) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        context = this;
        preferences = this.getSharedPreferences(
                "init", Context.MODE_PRIVATE);
        preferences.edit();
        baseUrl = AppConfig.getBaseUrl();
        UserObject user = new UserObject();
        try {
            user = user.get_current_user(context);
        } catch (Exception e) {
        }

        refreshLayout = findViewById(R.id.refresh_layout);
        errorView = findViewById(R.id.error_msg);

        // Each pull builds a new task, so each load starts with errorCode 0 instead of the
        // previous run's code.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadPolicyTask().execute();
            }
        });
        new LoadPolicyTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an empty form POST to baseUrl + link with a session token header and returns the raw
     * body text. Any exception, such as no network, yields null, which the task treats as a
     * connection error. An HTTP error status still returns whatever body the server sent.
     */
    public String postRequest(String link) {
        FormBody.Builder builder =
                new FormBody.Builder();

        FormBody body = builder
                .build();


        OkHttpClient client;
        try {

            client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(baseUrl + link);
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.post(body);

            final Response response = client.newCall(requestBuilder.build()).execute();
            return response.body().string();
        } catch (Exception e) {
            return null;
        }

    }

    public class LoadPolicyTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        // 0 = success, 1 = connection error, 2 = request rejected, 3 = invalid response
        int errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                errorView.setText("");
                errorView.setVisibility(View.GONE);
                loading = true;

                ((TextView) findViewById(R.id.content_tv)).setText("");

                // Posted to the layout's queue rather than called directly, so the spinner is set
                // after the layout work pending from onCreate.
                refreshLayout.post(
                        new Runnable() {
                            public void run() {
                                refreshLayout.setRefreshing(true);
                            }
                        });
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            String response = postRequest(
                    "get_privacy");


            // Outcome mapping: a null reply or empty decoded text gives 1, and a "result" other
            // than "true" gives 2. Unparsable JSON, or a missing "result", "post" or "content"
            // key, raises JSONException and gives 3.
            if (response != null) {

                String result = ResponseParser.decodeText(response);

                if (!(result == null || result.trim().equals(""))) {

                    try {

                        JSONObject jsonObj = new JSONObject(result);
                        String responseResult;
                        responseResult = jsonObj.getString("result");

                        // Example: for a decoded reply
                        // {"result":"true","post":{"content":"A&nbsp;B"}}, policyContent becomes
                        // "A B" and the task returns true with errorCode still 0.
                        if (responseResult.trim().equals("true")) {
                            JSONObject postObject = jsonObj.getJSONObject("post");
                            policyContent = postObject.getString("content");
                            // Only the &nbsp; entity is replaced; any other markup in the content
                            // is shown as raw text.
                            policyContent = policyContent.replace("&nbsp;", " ");
                            return true;
                        } else {
                            errorCode = 2;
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

            // The spinner and the loading flag are cleared on every outcome before any result is
            // shown.
            refreshLayout.setRefreshing(false);

            loading = false;
            if (errorCode == 1) {

                showMessage(context.getString(R.string.connection_error), "red");

            } else if (errorCode == 3) {

                // Codes 2 and 3 show the same generic error text; only code 1 uses the connection
                // message.
                showMessage(context.getString(R.string.programm_error), "red");
            } else if (errorCode == 2) {

                showMessage(context.getString(R.string.programm_error), "red");
            } else if (errorCode == 0) {

                ((TextView) findViewById(R.id.content_tv)).setText(
                        policyContent
                );

            }

        }
    }
}
