/*
 * Shows an about page. onCreate wires the toolbar, a pull-to-refresh layout and seven link
 * buttons, then starts LoadAboutTask. The task posts to baseUrl + "get_about" through postRequest
 * and decodes the reply with ResponseParser.decodeText. It then fills aboutContent and the link
 * fields from the JSON post and its postmeta entries. onPostExecute shows either the text or an
 * error chosen by errorCode. The buttons read the link fields only when clicked, so before a load
 * succeeds they pass the empty strings the fields start with.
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
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.UserObject;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends SessionActivity {
    /**
     * True from LoadAboutTask.onPreExecute until its onPostExecute.
     */
    boolean isLoading;
    Context context;

    /**
     * Prefix of every request URL built in postRequest; it is set in onCreate from
     * AppConfig.getBaseUrl().
     */
    String baseUrl = "";
    /**
     * Written by doInBackground and put into content_tv by onPostExecute only when errorCode stays
     * 0.
     */
    String aboutContent = "";
    /**
     * Each link field changes only when a postmeta entry has the matching meta_key, so a refresh
     * whose reply lacks a key keeps the value from the earlier load.
     */
    String facebookUrl = "";
    String siteUrl = "";
    String whatsappUrl = "";
    String instagramUrl = "";
    String telegramUrl = "";
    String twitterUrl = "";
    String youtubeUrl = "";

    SwipeRefreshLayout refreshLayout;
    SharedPreferences preferences;
    TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        context = this;

        preferences = getSharedPreferences("init", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        baseUrl = AppConfig.getBaseUrl();
        new UserObject();
         // Any exception from loading the current user is ignored, so the page still opens.
         try {
            UserObject.get_current_user(context);
        } catch (Exception ignored) {
        }

            refreshLayout = findViewById(R.id.refresh_layout);
            errorView = findViewById(R.id.error_msg);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

                @Override
                public void onRefresh() {
                    // Each pull starts a new LoadAboutTask; onPreExecute clears the text and the
                    // error view, and onPostExecute stops the spinner.
                    new LoadAboutTask().execute();
        }

    });
        // The first load starts before the buttons are wired; this order does not matter, because
        // each click reads its link field at click time.
        new LoadAboutTask().execute();


            // social
            findViewById(R.id.insta_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Any exception from AppHelper.openUrl, for example with a link that is
                        // still empty, is ignored.
                        AppHelper.openUrl(context, instagramUrl);
                    } catch (Exception ignored) {
                    }
                }
            });
            findViewById(R.id.telegram_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppHelper.openUrl(context, telegramUrl);

                    } catch (Exception e) {
                    }
                }
            });
            findViewById(R.id.facebook_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppHelper.openUrl(context, facebookUrl);
                    } catch (Exception ignored) {
                    }
                }
            });
            findViewById(R.id.site_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppHelper.openUrl(context, siteUrl);
                    } catch (Exception ignored) {
                    }
                }
            });
            findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppHelper.openUrl(context, whatsappUrl);
                    } catch (Exception ignored) {
                    }
                }
            });
            findViewById(R.id.twitter_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppHelper.openUrl(context, twitterUrl);
                    } catch (Exception ignored) {
                    }
                }
            });
            findViewById(R.id.youtube_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppHelper.openUrl(context, youtubeUrl);
                    } catch (Exception ignored) {
                    }
                }
            });
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
             int id = item.getItemId();

            // The up arrow enabled in onCreate acts as the back button; the item is still passed
            // to the superclass afterwards.
            if (id == android.R.id.home) {
            onBackPressed();

         }
            return super.onOptionsItemSelected(item);
    }


    public void showError(String error, String color) {

        // The next LoadAboutTask hides this view again in onPreExecute.
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);


    }

@Override
protected void onResume() {
        super.onResume();
}



/**
 * Posts an empty form to baseUrl + param with a "token" header and returns the body text. Any
 * exception, such as a network failure or a missing body, makes it return null. execute() blocks
 * until the reply arrives.
 */
public String postRequest(String param) {
        String responseString;

        FormBody formBody = new FormBody.Builder().build();

        try {
        OkHttpClient client = new OkHttpClient();
        // A new token is generated for every request.
        String token = EasyGPS.generateSessionToken();

        Request.Builder builder = new Request.Builder();
        builder.addHeader("token", token);
        builder.url(baseUrl + param);
        builder.post(formBody);

        responseString = client.newCall(builder.build()).execute().body().string();
        } catch (Exception ex) {
        responseString = null;
        }
        return responseString;
    }

    public class LoadAboutTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        /**
         * 0 means success, 1 no reply or empty decoded text, 2 a result other than true, and 3
         * unreadable JSON. Each load uses a new task instance, so the code starts at 0 every time.
         */
        int errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception while resetting the views is ignored, so the load still runs.
            try {
                errorView.setText("");
                errorView.setVisibility(View.GONE);
                isLoading = true;
                ((TextView)findViewById(R.id.content_tv)).setText("");
                // View.post queues the call to run later on the UI thread rather than setting the
                // spinner at once.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {

            // A null reply covers every exception caught in postRequest and is reported as
            // errorCode 1.
            String responseStr = postRequest(  "get_about");
            if (responseStr != null) {
                String json = ResponseParser.decodeText(responseStr);
                // Decoded text that is empty or only whitespace is also reported as code 1, the
                // same as a failed connection.
                if (json != null && !json.trim().equals("")) {
                    try {
                        JSONObject jObj = new JSONObject(json);
                        // Anything other than the text true, after trimming, gives errorCode 2; a
                        // missing result key throws JSONException and gives code 3.
                        boolean result = jObj.getString("result").trim().equals("true");
                        if (result) {
                            // Only "&nbsp;" is replaced. The text is set as plain text, so other
                            // entities stay as written.
                            aboutContent = jObj.getJSONObject("post").getString("content").replace("&nbsp;", " ");

                            try {
                                // A missing postmeta array or a bad entry is ignored, so the
                                // content still loads with whatever links could be read. Each
                                // entry is checked against all seven keys, and a later entry with
                                // the same key overwrites an earlier one.
                                JSONArray meta = jObj.getJSONObject("post").getJSONArray("postmeta");
                                for (int i = 0; i < meta.length(); i++) {
                                    try {
                                        if (meta.getJSONObject(i).getString("meta_key").equals("facebook"))
                                            facebookUrl = meta.getJSONObject(i).getString("meta_value");
                                        if (meta.getJSONObject(i).getString("meta_key").equals("telegram"))
                                            telegramUrl = meta.getJSONObject(i).getString("meta_value");
                                        if (meta.getJSONObject(i).getString("meta_key").equals("instagram"))
                                            instagramUrl = meta.getJSONObject(i).getString("meta_value");
                                        if (meta.getJSONObject(i).getString("meta_key").equals("youtube"))
                                            youtubeUrl = meta.getJSONObject(i).getString("meta_value");
                                        if (meta.getJSONObject(i).getString("meta_key").equals("site"))
                                            siteUrl = meta.getJSONObject(i).getString("meta_value");
                                        if (meta.getJSONObject(i).getString("meta_key").equals("whatsapp"))
                                            whatsappUrl = meta.getJSONObject(i).getString("meta_value");
                                        if (meta.getJSONObject(i).getString("meta_key").equals("twitter"))
                                            twitterUrl = meta.getJSONObject(i).getString("meta_value");
                                    } catch (Exception ignored) {
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                            return true;
                        } else { errorCode = 2; return false; }
                    } catch (JSONException e) {
                        // Also reached when post or its content is missing, because getJSONObject
                        // and getString throw JSONException.
                        errorCode = 3;
                        return false;
                    }
                } else { errorCode = 1; return false; }
            } else { errorCode = 1; return false; }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The Boolean result is not read; errorCode alone decides what is shown.
            refreshLayout.setRefreshing(false);
            isLoading = false;
            // Codes 2 and 3 show the same programm_error text, and only code 0 fills content_tv.
            if (errorCode == 1)
                showError(context.getString(R.string.connection_error), "red");
            else if (errorCode == 3)
                showError(context.getString(R.string.programm_error), "red");
            else if (errorCode == 2)
                showError(context.getString(R.string.programm_error), "red");
            else if (errorCode == 0)
                ((TextView)findViewById(R.id.content_tv)).setText(aboutContent);
        }

    }

}
