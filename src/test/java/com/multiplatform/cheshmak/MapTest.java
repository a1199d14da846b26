/*
 * Tests MapActivity against the local server, with fine location granted and the GPS provider
 * enabled on the shadow LocationManager. locate simulates a fix, builds the activity through
 * setup, and delivers the settings result for request 444 by hand. It then waits on the map's own
 * flags until loading ends. Tests read map.users, its preferences and views. screen keeps the
 * controller of the last located map so its lifecycle can be driven afterwards.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.multiplatform.model.UserObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** Job 16: the nearby map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    Server server;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The LocationManager the activity also gets; its shadow records the activity's location
     * requests.
     */
    LocationManager locations = app.getSystemService(LocationManager.class);
    /**
     * Replaced on each locate call, so it always refers to the most recent map.
     */
    ActivityController<MapActivity> screen;

    @Before
    public void signIn() throws Exception {
        server = SignedInUser.serve("anna@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The location settings check is answered by Play services, which this machine lacks: the
     * host's answer is handed back as the settings dialog's result (request 444); the fix is known.
     */
    MapActivity locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix); // the device's newest fix
        screen = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup();
        MapActivity map = screen.get();
        // Delivered right after setup, so the map goes on as if the settings dialog had returned
        // OK.
        map.onActivityResult(444, Activity.RESULT_OK, null);
        // Done only when the fix has arrived, no refresh is pending and no load is running.
        Host.waitFor(() -> map.locationReceived && !map.refreshPending && !map.loading);
        return map;
    }

    @Test
    public void aFixLoadsTheUsersNearestToIt() throws Exception {
        server.settings().put("page_size", "2"); // the map sends its own limit
        MapActivity map = locate(52.52, 13.405);
        List<String> names = new ArrayList<>();
        for (UserObject user : map.users) {
            names.add(user.full_name + " " + user.latitude);
            // Every marker bitmap is 120 pixels wide.
            assertEquals(120, user.user_bitmap.getWidth());
        }
        // Ordered by distance from 52.52, 13.405: Elif at 52.51 first, then Ben at 52.545, then
        // Chloe at 48.8566, with latitudes shown to four decimals. All three arrive even though
        // page_size is 2.
        assertEquals(List.of("Elif 52.5100", "Ben 52.5450", "Chloe 48.8566"), names);
        // The fix's latitude is kept in preferences as the text "52.52".
        assertEquals("52.52", map.preferences.getString("user_lat", ""));
        assertEquals(View.GONE, map.findViewById(R.id.radar_cnt).getVisibility());
        // A second locate builds a new activity at the Paris fix, and Chloe becomes the nearest
        // user.
        List<UserObject> paris = locate(48.8566, 2.3522).users;
        assertEquals("Chloe Elif Ben", paris.get(0).full_name + " " + paris.get(1).full_name + " " + paris.get(2).full_name);
    }

    @Test
    public void closingTheMapEndsItsLocationUpdates() throws Exception {
        locate(52.52, 13.405);
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        screen.pause().stop().destroy();
        // Destroying the activity leaves no GPS request registered.
        assertEquals(List.of(), shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void noUserNearbyShowsItsTextWhichRetries() throws Exception {
        // Removes users 2, 3 and 5 so that no one is near the fix.
        for (String id : new String[]{"2", "3", "5"})
            SignedInUser.post("delete_user", "user_id", id);
        MapActivity map = locate(52.52, 13.405);
        assertEquals(map.getString(R.string.no_user), map.errorView.getText().toString());

        SignedInUser.post("register", "email", "gina@example.com", "name", "Gina", "age", "30", "latitude", "52.5", "longitude", "13.4");
        // Gina is registered at 52.5, 13.4 after the first load, so only the retry started by this
        // click can find her.
        map.errorView.performClick();
        Host.waitFor(() -> !map.loading);
        assertEquals("Gina", map.users.get(0).full_name);
        assertEquals(View.GONE, map.errorView.getVisibility());
    }
}
