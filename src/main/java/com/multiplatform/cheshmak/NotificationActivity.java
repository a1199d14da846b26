/*
 * Shows one notification in full. onCreate fills the title, content and image at once from the
 * JSON passed in the "data" extra. LoadNotificationTask then posts the user and notification ids
 * to get_notification_info and, on success, replaces the shared notification field and redraws the
 * screen. The background step writes notification and resultCode, which onPostExecute reads on the
 * main thread to choose between a snackbar and the success path. On success an ExoPlayer is built
 * for the video link after any earlier player is released, and pulling to refresh repeats the same
 * load.
 */
package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.gson.Gson;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.NotificationObject;
import com.multiplatform.model.UserObject;

import java.util.LinkedList;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends SessionActivity {
    Context context;
    SharedPreferences preferences;
    String baseUrl = "";
    /**
     * Replaced twice: first by the Gson copy of the intent extra in onCreate, then by the server's
     * copy after a successful load.
     */
    NotificationObject notification = new NotificationObject();
    UserObject user = new UserObject();
    /**
     * Null until the first successful load; each later success releases the previous instance
     * before building a new one.
     */
    SimpleExoPlayer player;
    /**
     * True from onPreExecute until onPostExecute of LoadNotificationTask.
     */
    boolean loading;

    SwipeRefreshLayout refreshLayout;
    TextView errorView;
    PlayerView videoView;


    @Override
    public void onBackPressed() {
        // Back always opens the list screen as a new activity and closes this one, instead of
        // returning to whatever screen lay below.
        startActivity(new Intent(context,NotificationListActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        context = this;
        preferences = getSharedPreferences("init", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        baseUrl = AppConfig.getBaseUrl();
        user = UserObject.get_current_user(context);
        refreshLayout = findViewById(R.id.refresh_layout);
        errorView = findViewById(R.id.error_msg);
        errorView.setVisibility(View.GONE);
        videoView = findViewById(R.id.video_view);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadNotificationTask task = new LoadNotificationTask();
                task.execute();
            }
        });
        Gson gson = new Gson();
        // The list screen puts the Gson form of the clicked NotificationObject in "data", so the
        // text and image appear before the server answers.
        notification = gson.fromJson(this.getIntent().getStringExtra("data"), NotificationObject.class);
        TextView contentTV = findViewById(R.id.content_tv);
        contentTV.setText(notification.content);
        TextView titleTV = findViewById(R.id.title_tv);
        titleTV.setText(notification.title);
        // Glide.with on a destroyed activity throws, so the image load is skipped in that case.
        if (!isDestroyed()) {
            Glide.with(context).load(notification.image).into((ImageView) findViewById(R.id.image_iv));
        }
        // The media block stays hidden until a successful load decides, from the video and image
        // links, whether to show it.
        findViewById(R.id.media_cnt).setVisibility(View.GONE);

        LoadNotificationTask task = new LoadNotificationTask();
        task.execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If no load has succeeded, player is still null and stop throws; the empty catch
            // absorbs that.
            player.stop();
            player.release();
        }catch (Exception e){}
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow uses the same list-screen navigation as the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Blocks on the network, so it is called only from doInBackground. Returns the raw response
     * body, or null when building or executing the call throws.
     */
    public String postRequest(String url){
        FormBody.Builder formBuilder = new FormBody.Builder();
        JSONObject param = new JSONObject();
        try {
            // A failure to put either id is ignored, and the request still goes out with whatever
            // was added.
            param.put("user_id",user.id);
            param.put("notification_id",notification.id);
        }
        catch (Exception x){}

        // The JSON string is encrypted by TextDecoder.encode, so the server receives that
        // form, not raw JSON.
        formBuilder.add("param",TextDecoder.encode(param.toString()));
        FormBody formBody = formBuilder.build();
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(baseUrl + url);
            // A fresh session token is generated for each request.
            builder.addHeader("token", EasyGPS.generateSessionToken());
            builder.post(formBody);
            return client.newCall(builder.build()).execute().body().string();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Loads the current notification from the server. doInBackground sets resultCode and the
     * activity's notification field, and onPostExecute reads both after it returns.
     */
    public class LoadNotificationTask extends BackgroundTask<Boolean,Boolean,Boolean> {
        // 0 ok, 1 no response, 2 unsuccessful result, 3 malformed JSON
        int resultCode = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                errorView.setText("");
                errorView.setVisibility(View.GONE);
                loading = true;
                // The spinner is queued on the view rather than set directly; onPostExecute later
                // posts the matching false after it.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }catch (Exception e){}
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            LinkedList<NotificationObject> notifications = new LinkedList<>();
            String result = postRequest("get_notification_info");
            if (result == null) {
                resultCode = 1;
                return false;
            }
            // The decoded text counts as no response, code 1, when it is null or blank.
            result = ResponseParser.decodeText(result);
            if (result == null || result.trim().equals("")) {
                resultCode = 1;
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only the string "true" in result, after trimming, counts as success. Any other
                // value gives code 2, and a missing key throws JSONException, giving code 3.
                if (jsonObject.getString("result").trim().equals("true")) {
                    // Written from the background thread; onPostExecute reads it only after
                    // doInBackground has returned.
                    notification = new NotificationObject(jsonObject.getJSONObject("notification"));
                } else {
                    resultCode = 2;
                    return false;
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

            // The direct call stops the spinner now. The posted call runs after the true that
            // onPreExecute queued, because runnables posted to one view run in order, so a late
            // show cannot leave the spinner on.
            refreshLayout.setRefreshing(false);

            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });

            loading = false;
            if (resultCode == 1) {
                String message = getString(R.string.connection_error);
                AppHelper.showSnackbar(message, "red", context, refreshLayout);

            } else if(resultCode ==3){
                String message = getString(R.string.programm_error);
                AppHelper.showSnackbar(message, "red", context, refreshLayout);
            }else if(resultCode ==2){
                String message = getString(R.string.programm_error);
                AppHelper.showSnackbar(message, "red", context, refreshLayout);
            }else if(resultCode == 0 && !isDestroyed()){
                Glide.with(context).load(notification.image).into((ImageView) findViewById(R.id.image_iv));
                TextView contentTV = findViewById(R.id.content_tv);
                contentTV.setText(notification.content);
                TextView titleTV = findViewById(R.id.title_tv);
                titleTV.setText(notification.title);

                // The same image is loaded again as a Bitmap and becomes the player view's default
                // artwork.
                RequestBuilder<Bitmap> artworkRequest = Glide.with(context).asBitmap();
                artworkRequest.load(notification.image);
                artworkRequest.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            videoView.setDefaultArtwork(new BitmapDrawable(getResources(), resource));
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                // Releases the player from an earlier refresh so that only one instance is live at
                // a time.
                if(player != null ){
                    player.stop();
                    player.release();
                }

                SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context);
                playerBuilder.setTrackSelector(trackSelector);
                playerBuilder.setLoadControl(loadControl);

                player = playerBuilder.build();
                videoView.setPlayer(player);
                // Fast-forward jumps 10 * 1000 ms, that is, ten seconds.
                videoView.setFastForwardIncrementMs(10 * 1000);

                com.google.android.exoplayer2.source.ProgressiveMediaSource videoSource;
                Uri mp4VideoUri = Uri.parse(notification.video_link);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, context.getPackageName());
                videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    }
                });
                player.setPlayWhenReady(false);
                // The player is prepared but paused, because play-when-ready is false; the two
                // true flags reset position and state, so each refresh starts from the beginning.
                player.prepare(videoSource,true,true);
                // The literal string "null" is treated like an empty link. For example, video_link
                // "" with image "a.jpg" shows the media block with only the image, both empty
                // hides the block, and any other video_link shows the player.
                if(notification.video_link.equals("null") || notification.video_link.equals("")){
                    if(
                            notification.image.equals("null")  || notification.image.equals("")
                    ){
                        findViewById(R.id.media_cnt).setVisibility(View.GONE);
                    }else{
                        findViewById(R.id.media_cnt).setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.media_cnt).setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
