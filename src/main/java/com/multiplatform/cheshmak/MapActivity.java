/*
 * Shows other users as map markers, with a radar-style animation over the map while they load.
 * onCreate sets up views, preferences, the map fragment and a main-looper refresh handler, then
 * starts the location settings check. Once the check passes, or its resolution dialog returns,
 * LocationTracker delivers a first fix. That fix is stored in latitude/longitude and in
 * preferences, and it schedules a delayed handler message. The message runs LoadUsersTask, which
 * posts the position through postRequest, parses users and fetches round avatars off the main
 * thread, then adds one marker per user and hides the radar views.
 */
package com.multiplatform.cheshmak;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.CircleImageView;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.ads.AdvertiseManager;
import com.multiplatform.helper.ads.AdvertisePage;
import com.multiplatform.model.UserObject;

import geo.location.tracker.client.LocationTracker;
import geo.location.tracker.client.LocationTrackerListener;

import java.util.LinkedList;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends SessionActivity implements OnMapReadyCallback {


    private GoogleMap map;
    LinkedList<UserObject> users;
    TextView errorView;
    CircleImageView profileImage;

    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    Context context;

    UserObject currentUser;
    String baseUrl = "";


    /**
     * loading stops the handler from starting a second LoadUsersTask while one is running.
     * locationReceived makes only the first non-null fix count; later fixes are ignored.
     */
    boolean loading = false, locationReceived = false;
    /**
     * Both stay empty strings until the first fix, and postRequest sends whatever they hold at
     * that moment.
     */
    String latitude = "", longitude = "";

    Handler refreshHandler;

    /**
     * True from the moment a refresh message is scheduled until the handler runs it. onPause drops
     * queued messages but leaves this flag set, so onResume can schedule the message again.
     */
    boolean refreshPending = false;
    /**
     * Counts every focus change, gains and losses alike, so the radar animation starts only once.
     */
    int focusCount = 0;

    /**
     * Used only as the requirement for the settings check in init_with_permission. The updates
     * themselves come from LocationTracker, which has its own configure values.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest request = LocationRequest.create();
        request.setInterval(3 * 1000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    /**
     * The camera starts at the target that onPause saved under "lat"/"lng", or at the built-in
     * fallback coordinates on first use. onPause writes those keys as "" + double, so
     * Double.valueOf can parse them back.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng latLng = new LatLng(Double.valueOf(preferences.getString("lat", "51.5112748")), Double.valueOf(preferences.getString("lng", "-0.1365297")));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setMyLocationEnabled(true);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                // Markers are matched to users by comparing marker.getTag().toString() with user_id,
                // the value passed to setTag(...) when each marker is added. The loop does not stop at
                // the first match.
                for (int i = 0; i < users.size(); i++) {
                    if (marker.getTag().toString().equals(users.get(i).user_id)) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        // The whole user is handed to UserInfoActivity as a JSON string in the
                        // "data" extra.
                        intent.putExtra("data", new Gson().toJson(users.get(i)));
                        intent.putExtra("show_btn", true);
                        startActivity(intent);
                    }
                }
            }
        });


    }

    /**
     * Clears any earlier error and reveals the map together with the radar views before a load;
     * any exception here is swallowed.
     */
    public void showMap() {
        try {
            errorView.setText("");
            errorView.setVisibility(View.GONE);

            findViewById(R.id.map_cnt).setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            findViewById(R.id.radar_gradiant).setVisibility(View.VISIBLE);
            findViewById(R.id.radar_cnt).setVisibility(View.VISIBLE);
            findViewById(R.id.bg1).setVisibility(View.VISIBLE);
            findViewById(R.id.bg2).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    LocationTracker locationClient;


    /**
     * On success, tracking starts directly. A resolvable failure opens the system dialog with
     * request code 444, and onActivityResult picks it up. Any other failure starts tracking as
     * success does.
     */
    public void init_with_permission() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                init_with_permission_high_accuracy();
            }
        });
        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) ex;
                        // context is this activity, assigned in onCreate, so the cast holds.
                        resolvable.startResolutionForResult(((Activity) context), 444);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Tracking starts as when the dialog is refused.
                        init_with_permission_high_accuracy();
                    }
                } else {
                    init_with_permission_high_accuracy();
                }
            }
        });
    }

    /**
     * Each call ends the previous tracker's updates and creates a new tracker. Only the first
     * non-null location is acted on, because locationReceived is never reset.
     */
    public void init_with_permission_high_accuracy() {
        if (locationClient != null)
            locationClient.stopUpdates();
        locationClient = new LocationTracker(this);
        locationClient.configure(4000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient.startUpdates(new LocationTrackerListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (!locationReceived) {
                        locationReceived = true;
                        latitude = location.getLatitude() + "";
                        longitude = location.getLongitude() + "";
                        LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                        if (map != null)
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

                        // The load is not run here; it waits one second on the main-looper
                        // handler, which also lets onPause cancel it.
                        refreshHandler.sendEmptyMessageDelayed(0, 1000);
                        refreshPending = true;

                        // user_lat/user_lng are separate from the camera keys lat/lng, so saving
                        // the camera in onPause does not overwrite the user's own position.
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
     * Makes the error text visible. Tapping it runs LoadUsersTask again through the listener set
     * in onCreate.
     */
    public void showError(String error, String color) {
        errorView.setVisibility(View.VISIBLE);

        errorView.setText(error);
    }

    /**
     * The pivot is the view's centre, so the avatar grows outward from its middle. This needs the
     * view to be laid out already, which is why the call comes from onWindowFocusChanged rather
     * than onCreate.
     */
    public void startRadarAnimation() {

        profileImage.setPivotX(profileImage.getWidth() / 2);
        profileImage.setPivotY(profileImage.getHeight() / 2);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(profileImage, "scaleX", 0f, 1f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(profileImage, "scaleY", 0f, 1f);
        // Both axes scale from 0 to 1 over 250 ms after a 250 ms delay. Only the X animator has a
        // listener, so the avatar is shown and reloaded just once.
        scaleUpX.setDuration(1000 / 4);
        scaleUpX.setStartDelay(1000 / 4);
        scaleUpY.setDuration(1000 / 4);
        scaleUpY.setStartDelay(1000 / 4);
        scaleUpX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                profileImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(currentUser.image1).into(profileImage);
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
        scaleUpX.start();
        scaleUpY.start();

        // The gradient turns counter-clockwise through a full circle every 2300 ms, starting after
        // 300 ms.
        ObjectAnimator rotateGradient = ObjectAnimator.ofFloat(findViewById(R.id.radar_gradiant), "rotation", 0f, -1*360f);
        rotateGradient.setDuration(1*2300);
        rotateGradient.setStartDelay(300);
        rotateGradient.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                findViewById(R.id.radar_gradiant).setVisibility(View.VISIBLE);
                // The view fades in over 200 ms as the rotation begins, so it does not pop in.
                ObjectAnimator.ofFloat(findViewById(R.id.radar_gradiant), "alpha", 0f, 1f).setDuration(200).start();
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
        rotateGradient.setRepeatCount(1);
        rotateGradient.setRepeatCount(ObjectAnimator.INFINITE);
        // A linear interpolator keeps the rotation speed constant; without it, each turn would
        // speed up and slow down visibly.
        rotateGradient.setInterpolator(new LinearInterpolator());
        rotateGradient.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 444 is the code passed to startResolutionForResult. Tracking starts whichever way the
        // user answered the dialog.
        if (requestCode == 444) {
            if (resultCode == Activity.RESULT_OK) {
                init_with_permission_high_accuracy();
            } else {
                init_with_permission_high_accuracy();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // context and the preferences must be set before anything below uses them, including the
        // listeners and onMapReady.
        context = this;
        preferences = getSharedPreferences("init", MODE_PRIVATE);
        prefsEditor = preferences.edit();

        baseUrl = AppConfig.getBaseUrl();


        // If looking up the current user throws, this empty UserObject remains, and fields such as
        // image1 and user_id may be null.
        currentUser = new UserObject();
        try {
            currentUser = UserObject.get_current_user(context);
        } catch (Exception ex) {
        }


        // The flag is cleared here because the first fix triggers a load anyway, so an old request
        // need not cause an extra one.
        prefsEditor.putBoolean("reload_list", false).commit();

        users = new LinkedList<>();
        errorView = findViewById(R.id.error_msg);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadUsersTask().execute();
            }
        });
        profileImage = findViewById(R.id.profile_image);
        Glide.with(context).load(currentUser.image1).into(profileImage);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Runs on the main thread and starts a load only when none is in progress. A message that
        // arrives during a load is dropped rather than queued.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                refreshPending = false;
                if (!loading) {
                    new LoadUsersTask().execute();
                }
            }
        };


        init_with_permission();

        new AdvertiseManager(context).showAdvertise(AdvertisePage.Radar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null)
            locationClient.stopUpdates();
    }

    /**
     * Saves the camera target so onMapReady can restore it later. Queued refresh messages are
     * removed so that no network load starts while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (map != null) {
            prefsEditor.putString("lat", "" + map.getCameraPosition().target.latitude).commit();
            prefsEditor.putString("lng", "" + map.getCameraPosition().target.longitude).commit();
        }
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A refresh dropped by onPause is scheduled again with the same one-second delay.
        // Otherwise, a reload asked for through reload_list runs at once, and the flag is cleared
        // first so it fires only once.
        if (refreshPending) {
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
            refreshPending = true;
        } else {

            if (preferences.getBoolean("reload_list", false)) {
                prefsEditor.putBoolean("reload_list", false).commit();
                new LoadUsersTask().execute();
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ++focusCount;
        // The first call is normally the initial focus gain, when the views have their real size.
        if (focusCount <= 1) {
            startRadarAnimation();
        }
    }

    /**
     * Builds a JSON object with the user id, coordinates and a limit, sends it as form field
     * "param" after TextDecoder.encode, and adds a "token" header from EasyGPS. The call is
     * blocking and returns the response body, or null on any exception, so it must run off the
     * main thread; doInBackground is its caller.
     */
    public String postRequest(String api) {

        FormBody.Builder formBuilder = new FormBody.Builder();

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("user_id", currentUser.user_id);
            dataObj.put("latitude", latitude);
            dataObj.put("longitude", longitude);
            // The limit goes to the server as the string "250", not as a number.
            dataObj.put("limit", "250");
        } catch (Exception ex) {
        }

        formBuilder.add("param", TextDecoder.encode(dataObj.toString()));
        FormBody formBody = formBuilder.build();

        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(baseUrl + api);
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.post(formBody);
            // Any failure here, including a network error or a missing body, ends in the catch and
            // returns null. The caller treats null as a connection error.
            return client.newCall(requestBuilder.build()).execute().body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs one load: the UI is reset first, the network work and avatar fetches run in the
     * background, and markers are added on the main thread.
     */
    public class LoadUsersTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        // 0 = success, 1 = connection error, 2 = no users, 3 = invalid response
        int resultCode = 0;
        /**
         * Filled in the background and copied into users only on success, so a failed load never
         * leaves a partial list behind.
         */
        LinkedList<UserObject> loadedUsers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // users is emptied before the request is sent, so a marker tap during loading matches
            // no user.
            try {
                loading = true;
                users.clear();
                try {
                    map.clear();
                } catch (Exception ex) {
                }
                showMap();
            } catch (Exception ex) {
            }


        }

        /**
         * A null response and an empty decoded response both give code 1, JSON that will not parse
         * gives 3, and a missing or empty "list", or any error while parsing users, gives 2.
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {
            loadedUsers = new LinkedList<>();

            String response = postRequest("home_page");

            if (response == null) {
                resultCode = 1;
                return false;
            }

            response = ResponseParser.decodeText(response);
            if (response == null || response.trim().equals("")) {
                resultCode = 1;
                return false;
            }
            try {
                JSONObject obj = new JSONObject(response);

                try {
                    JSONArray users_array = obj.getJSONArray("list");
                    if (users_array != null && users_array.length() != 0) {

                        ResponseParser.parseUsers(context, users_array, loadedUsers);

                        for (int i = 0; i < loadedUsers.size(); i++) {
                            try {
                                RequestBuilder<Bitmap> imageRequest = Glide.with(context)
                                        .asBitmap()
                                        .apply(new RequestOptions().override(120, 120));

                                imageRequest.load(loadedUsers.get(i).image1);

                                Future<Bitmap> imageFuture = imageRequest.submit();
                                // get() blocks until Glide delivers the 120×120 bitmap. Users are
                                // fetched one after another, so load time grows with the count, up
                                // to the requested limit of 250. A failed fetch leaves user_bitmap
                                // null, and the default avatar is used instead.
                                loadedUsers.get(i).user_bitmap = imageFuture.get();
                                loadedUsers.get(i).user_bitmap = AppHelper.toCircleBitmap(loadedUsers.get(i).user_bitmap);
                            } catch (Exception ex) {

                            }
                        }
                    } else {
                        resultCode = 2;
                        return false;
                    }
                } catch (Exception ex) {
                    resultCode = 2;
                    return false;
                }
            } catch (JSONException e1) {
                resultCode = 3;
                return false;
            }
            resultCode = 0;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // loading is cleared before the result is checked, so a later refresh can run even
            // after an error. On error, the radar views stay visible behind the message.
            loading = false;
            if (resultCode == 1) {
                showError(context.getString(R.string.connection_error), "red");
            } else if (resultCode == 3) {
                showError(context.getString(R.string.programm_error), "red");
            } else if (resultCode == 2) {
                showError(context.getString(R.string.no_user), "red");
            } else if (resultCode == 0) {
                // The radar views are hidden only when users were loaded; the error paths leave
                // them on screen.
                users.clear();
                users.addAll(loadedUsers);
                profileImage.setVisibility(View.GONE);
                findViewById(R.id.radar_gradiant).setVisibility(View.GONE);
                findViewById(R.id.radar_cnt).setVisibility(View.GONE);
                findViewById(R.id.bg1).setVisibility(View.GONE);
                findViewById(R.id.bg2).setVisibility(View.GONE);

                for (int i = 0; i < users.size(); i++) {
                    try {
                        // A user whose coordinates fail Double.valueOf throws here and is skipped;
                        // the other users still get markers.
                        LatLng position = new LatLng(Double.valueOf(users.get(i).latitude), Double.valueOf(users.get(i).longitude));
                        // The marker is placed at the position that AppHelper returns, not at the
                        // raw coordinates from the server.
                        position = AppHelper.obfuscateLatLng(position.latitude, position.longitude);

                        MarkerOptions markerOptions = new MarkerOptions();

                        markerOptions.position(position);

                        markerOptions.title(users.get(i).full_name + "," + users.get(i).age);

                        if (users.get(i).user_bitmap != null) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(users.get(i).user_bitmap));
                        } else {
                            try {
                                // The gender default avatar is scaled to 120×120 to match the
                                // fetched avatars, then made round like them.
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppHelper.toCircleBitmap(Bitmap.createScaledBitmap(
                                        AppHelper.getDefaultAvatar(context, users.get(i).gender), 120, 120, false))));
                            } catch (Exception ex) {

                            }
                        }

                        // The user_id attached here is what the click listener in onMapReady
                        // compares against.
                        map.addMarker(markerOptions).setTag(users.get(i).user_id);
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }
}
