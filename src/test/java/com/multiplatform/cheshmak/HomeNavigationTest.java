/*
 * Drives the home screen against the local server that Host.serve starts, by clicking its views
 * and reading which activity the shadow application recorded as started. Each test first assigns
 * server, because the @After method stops it. It then opens home through HomeHost.open and card
 * with "Ben". The checks cover the started intents, the counters kept in the "init" preferences,
 * toasts and the rating dialog. The last test also points external storage and FileProvider at
 * paths where the share can find the app's files.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.HomeHost.card;
import static com.multiplatform.cheshmak.HomeHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.core.content.FileProvider;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.multiplatform.cheshmak.chat.ChatsActivity;
import com.multiplatform.helper.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import server.Server;

/** Job 12: the drawer and the navigation buttons, the interstitial counters, rating, rate and share. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {
    /**
     * Assigned at the start of each test from Host.serve and stopped in stop().
     */
    Server server;
    /**
     * The Robolectric application whose shadow queues started intents and holds granted
     * permissions; getNextStartedActivity takes the oldest queued intent off that queue.
     */
    Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theDrawerAndItsButtonsOpenTheirScreens() throws Exception {
        server = Host.serve();
        // HomeHost.open starts home for "1", and card with "Ben" returns the HomeActivity2 that
        // every later click acts on.
        HomeActivity2 home = card(HomeHost.open(server, "1"), "Ben");
        home.findViewById(R.id.drawer_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.drawer_menu).getVisibility());
        assertEquals("Anna , 27", text(home, R.id.drawer_name_tv));
        // buttons and screens are parallel arrays, so buttons[i] must open screens[i]; two buttons
        // both lead to ProfileActivity.
        int[] buttons = {R.id.menu_profile_btn, R.id.profile_btn, R.id.message_btn, R.id.support_btn,
                R.id.setting_btn, R.id.privacy_btn, R.id.about_btn};
        Class<?>[] screens = {ProfileActivity.class, ProfileActivity.class, NotificationListActivity.class,
                SupportActivity.class, SettingActivity.class, PrivacyPolicyActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Each click's intent is taken off the queue here, so the next click is checked
            // against its own intent only.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        home.onBackPressed();
        // The drawer hides through the main looper, so its visibility is polled instead of being
        // read at once.
        Host.waitFor(() -> home.findViewById(R.id.drawer_menu).getVisibility() == View.GONE);
    }

    @Test
    public void exploreChatsAndMapOpenBehindTheirInterstitials() throws Exception {
        server = Host.serve();
        HomeActivity2 home = card(HomeHost.open(server, "1"), "Ben");
        // Host.serve granted fine location, so it is revoked here to make the map button ask for
        // it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.map_btn).performClick();
        // answerPermissions follows the activity started for the request and answers it as denied.
        Host.answerPermissions(false); // the user refuses
        assertEquals(home.getString(R.string.error_permission_location), ShadowToast.getTextOfLatestToast());
        // With the permission back, the map taps in the loop open MapActivity without asking
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // and allows it later in the settings

        int[] buttons = {R.id.explore_btn, R.id.chat_btn, R.id.map_btn};
        Class<?>[] screens = {ExploreListActivity.class, ChatsActivity.class, MapActivity.class};
        // counters[i] is the "init" preference key that buttons[i] advances.
        String[] counters = {"admob_explore", "admob_conversation", "admob_nearby"};
        for (int i = 0; i < buttons.length; i++) {
            for (int tap = 1; tap <= 5; tap++) {
                home.findViewById(buttons[i]).performClick();
                if (tap == 5) // the fifth tap shows the ad loaded on the fourth; its close opens the screen
                    assertNull(shadowOf(app).getNextStartedActivity());
                Intent started = Host.waitFor(() -> shadowOf(app).getNextStartedActivity());
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                // The counter counts taps modulo five: taps 1 to 4 leave 1 to 4 stored, and the
                // fifth leaves 0. For example, after tap 3 of the chat button "admob_conversation"
                // holds 3; -1 would mean the key was never written.
                assertEquals(tap % 5, home.getSharedPreferences("init", 0).getInt(counters[i], -1));
            }
        }
    }

    @Test
    public void theRatingDialogRateAndShare() throws Exception {
        // As on a device, the app's external files lie under the external storage that the share's
        // file provider serves (Robolectric puts them apart, and keeps the provider's roots of an
        // earlier test).
        File external = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // FileProvider keeps its per-authority roots in the private static map sCache; clearing it
        // makes the next use rebuild them from the storage set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = Host.serve();
        app.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putBoolean("must_show_tutorial", false).commit();
        HomeActivity2 home = card(HomeHost.open(server, "1"), "Ben");
        // Five stars are expected to start an intent whose data is AppConfig.getPlayStoreUrl().
        rate(5);
        assertEquals(AppConfig.getPlayStoreUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        // The activity opened here is not kept, because only the rating dialog it shows is used.
        HomeHost.open(server, "1"); // the next start asks again
        rate(3);
        assertEquals(app.getString(R.string.low_rate_message), ShadowToast.getTextOfLatestToast());
        // A three-star rating shows low_rate_message and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=com.multiplatform.cheshmak", shadowOf(app).getNextStartedActivity().getDataString());

        home.findViewById(R.id.share_btn).performClick();
        // The share is started later on the main looper, so waitFor polls for it; the chooser
        // carries the send intent under EXTRA_INTENT.
        Intent chooser = Host.waitFor(() -> shadowOf(app).getNextStartedActivity());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
        // The share picture's address is not served here, so the text goes alone, with no file.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Gives the stars on the rating dialog that is showing. */
    private static void rate(float stars) {
        // Picks the first RatingDialog still showing; get() throws NoSuchElementException if there
        // is none, so rate must only follow an open that shows it.
        Dialog rating = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RatingDialog && d.isShowing()).findFirst().get();
        ((RatingBar) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(stars);
    }
}
