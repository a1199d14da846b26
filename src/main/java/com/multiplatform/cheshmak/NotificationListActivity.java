/*
 * Shows the user's notifications as a paged list. Each LoadNotificationsTask posts the user's
 * profile fields and an offset to get_notifications and parses the returned page in the
 * background. Its onPostExecute then either appends the page to the shared notifications list
 * bound to the adapter or shows an error. The loading flag, set in onPreExecute and cleared in
 * onPostExecute, stops the retry tap, swipe and broadcast triggers from starting overlapping
 * loads. Offset 0 means a reload from the start, and the current list size is the offset for the
 * next page.
 */
package com.multiplatform.cheshmak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.list.adapter.NotificationAdapter;
import com.google.gson.Gson;
import com.multiplatform.enums.DeviceType;
import com.multiplatform.enums.NotificationType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.NotificationObject;
import com.multiplatform.model.UserObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.LinkedList;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends SessionActivity {
    Context context;
    SharedPreferences preferences;
    String baseUrl = "";
    /**
     * Read and written only on the main thread: set in onPreExecute and cleared in onPostExecute.
     */
    boolean loading = false;

    SwipyRefreshLayout refreshLayout;
    TextView errorView;
    ListView listView;
    /**
     * The list the adapter shows; it is changed only on the main thread, in onPreExecute and
     * onPostExecute.
     */
    LinkedList<NotificationObject> notifications;
    NotificationAdapter adapter;
    UserObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_layout);

        context = this;
        preferences = getSharedPreferences("init", MODE_PRIVATE);
        preferences.edit();

        baseUrl = AppConfig.getBaseUrl();

        // Without the "login" flag, the user is sent out through LoginRedirector and none of the
        // views or listeners below are set up.
        if (!preferences.getBoolean("login", false)) {
             new LoginRedirector(context).logout();
        } else {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            user = new UserObject();
            // If reading the stored user throws, an empty UserObject is used, and requests go out
            // with its default fields.
            try {
                user = UserObject.get_current_user(context);
            } catch (Exception e) {
                user = new UserObject();
            }
            errorView = findViewById(R.id.error_msg);
            refreshLayout = findViewById(R.id.swipyrefreshlayout);
            listView = findViewById(R.id.listview);
            notifications = new LinkedList<>();
            adapter = new NotificationAdapter(notifications, this);
            listView.setAdapter(adapter);

            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading guard keeps a tap from starting a second concurrent load.
                    if(!loading) {
                        LoadNotificationsTask task = new LoadNotificationsTask(0);
                        task.execute();
                    }
                }
            });
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // The row's object is sent as Gson JSON under "data", which
                    // NotificationActivity parses back in onCreate; position indexes the same list
                    // the adapter shows.
                    startActivity(new Intent(context, NotificationActivity.class).putExtra("data",new Gson().toJson(notifications.get(position))));
                }
            });

            refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    if(!loading) {
                        // TOP is a pull-down and reloads from offset 0; the other direction,
                        // pulling up at the end of the list, fetches the next page.
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            LoadNotificationsTask task = new LoadNotificationsTask(0);
                            task.execute();
                        } else {
                            // The next page starts after the rows already shown: with 20 items
                            // loaded, the request asks for offset 20.
                            int offset = notifications.size();
                            LoadNotificationsTask task = new LoadNotificationsTask(offset);
                            task.execute();
                        }
                    }
                }
            });

            LoadNotificationsTask task = new LoadNotificationsTask(0);
            task.execute();

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * A blocking network call used only from doInBackground. Returns the raw body, or null if the
     * call throws.
     */
    public String postRequest(String url, int offset) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        JSONObject param = new JSONObject();
        try {
            // Besides user_id and offset, the profile fields and the device type go with every
            // page request.
            param.put("user_id", user.user_id);
            param.put("offset", offset);
            param.put("age", user.age);
            param.put("gender", user.gender);
            param.put("country_code", user.country_code);
            param.put("education", user.education);
            param.put("device", DeviceType.Android.getValue());
        } catch (Exception ignore) {
        }

        formBuilder.add("param", TextDecoder.encode(param.toString()));
        FormBody formBody = formBuilder.build();
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(baseUrl + url);
            builder.addHeader("token", EasyGPS.generateSessionToken());
            builder.post(formBody);
            return client.newCall(builder.build()).execute().body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hides any inline error, then queues the spinner on the view's message queue.
     */
    public void showLoading() {
        errorView.setVisibility(View.GONE);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void showError(String message) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    /**
     * Unlike showError, this leaves errorView's visibility unchanged, so while rows are shown the
     * message appears only as a snackbar.
     */
    public void showErrorWithColor(String message, String color) {
        errorView.setText(message);
        AppHelper.showSnackbar(message, color, context, errorView);
    }

    public class LoadNotificationsTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        /**
         * Holds only this page's items and shadows the activity's list of the same name;
         * onPostExecute merges it into that list.
         */
        LinkedList<NotificationObject> notifications;
        // 0 ok, 1 no response, 2 unsuccessful result or empty list, 3 malformed JSON
        int resultCode = 0;
        int offset = 0;

        public LoadNotificationsTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A reload from the start empties the visible list at once, before the request is
            // sent.
            if (offset == 0) {
                NotificationListActivity.this.notifications.clear();
                NotificationListActivity.this.adapter.notifyDataSetChanged();
            }
            loading = true;
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            notifications = new LinkedList<>();
            String result = postRequest("get_notifications", offset);
            if (result == null) {
                resultCode = 1;
                return false;
            }
            result = ResponseParser.decodeText(result);
            if (result == null || result.trim().equals("")) {
                resultCode = 1;
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // A result other than "true" and a missing or empty list both give code 2, which
                // onPostExecute treats as no more items.
                if (!jsonObject.getString("result").trim().equals("true")) {
                    resultCode = 2;
                    return false;
                }

                JSONArray notificationArray = null;
                try {
                    notificationArray = jsonObject.getJSONArray("list");
                } catch (Exception x) {
                }
                if (notificationArray == null || notificationArray.length() == 0) {
                    resultCode = 2;
                    return false;
                }

                try {
                    // An exception while parsing is ignored, and the task still reports code 0
                    // with whatever the page list holds, possibly nothing.
                    ResponseParser.parseNotifications(context, notificationArray, notifications);
                } catch (Exception e) {

                }

            } catch (JSONException x) {
                resultCode = 3;
                return false;
            }
            resultCode = 0;
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            stopRefreshing();
            refreshLayout.setRefreshing(false);
            // Cleared before the result branches, so a tap on the error text can start a retry
            // immediately.
            loading = false;
            if (resultCode == 1) {
                // With nothing on screen, the error shows inline, where tapping it retries. With
                // rows shown, it appears as a red snackbar and the rows stay.
                if (NotificationListActivity.this.notifications.size() == 0) {
                    showError(getString(R.string.connection_error));
                } else {
                    showErrorWithColor(getString(R.string.connection_error), "red");
                }

            } else if (resultCode == 3) {
                if (NotificationListActivity.this.notifications.size() == 0) {
                    showError(getString(R.string.programm_error));
                }
            } else if (resultCode == 2) {
                // At offset 0, code 2 means there are no notifications at all. At a later offset
                // it means the end of the list was reached, so nothing is shown.
                if (offset == 0) {
                    showError(getString(R.string.no_notification_item));
                    NotificationListActivity.this.notifications.clear();
                    NotificationListActivity.this.adapter.notifications = NotificationListActivity.this.notifications;
                    NotificationListActivity.this.adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 0) {
                // For offset 0 the page replaces the list; otherwise it is appended after the rows
                // already shown.
                if(offset == 0) {
                    NotificationListActivity.this.notifications.clear();
                }
                NotificationListActivity.this.notifications.addAll(notifications);
                adapter.notifications = NotificationListActivity.this.notifications;
                // A successful response whose page parsed to no items still ends with the
                // empty-list message when nothing was loaded before.
                if(adapter.notifications.size() == 0){
                    showError(getString(R.string.no_notification_item));
                }
            }

            // Runs for every result code, so the adapter reflects the list after each load.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A broadcast of the notification type (the action the push service sends) reloads the list
     * from the start unless a load is already running.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!loading) {
                LoadNotificationsTask task = new LoadNotificationsTask(0);
                task.execute();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts reload the list only while this
        // screen is in the foreground.
        context.unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        context.registerReceiver(notificationReceiver, new IntentFilter(NotificationType.notification.getValueStr()));
    }
}
