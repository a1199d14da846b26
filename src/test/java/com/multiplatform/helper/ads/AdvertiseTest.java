package com.multiplatform.helper.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.multiplatform.cheshmak.ExploreListActivity;
import com.multiplatform.cheshmak.HomeActivity2;
import com.multiplatform.cheshmak.Host;
import com.multiplatform.cheshmak.MapActivity;
import com.multiplatform.cheshmak.ProfileTest;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.SplashActivity;
import com.multiplatform.cheshmak.TestActivity;
import com.multiplatform.helper.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** Job 29: in-house adverts fetched by targeting, shown by type on Home, Explore and Map, counted. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {
    Server server;
    Context context = RuntimeEnvironment.getApplication();
    int period = AppConfig.AdChengePeriod;

    @Before
    public void serve() throws Exception {
        server = Host.serve();
    }

    @After
    public void stop() {
        AppConfig.AdChengePeriod = period;
        server.stop();
    }

    JSONObject advert(String id) throws Exception {
        for (int i = 0; i < server.table("adverts").length(); i++)
            if (server.table("adverts").getJSONObject(i).getString("id").equals(id))
                return server.table("adverts").getJSONObject(i);
        throw new AssertionError(id);
    }

    /** The app started from its launcher by a signed-in user; it reaches Home. */
    Activity start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity home = Host.follow();
        assertEquals(HomeActivity2.class, home.getClass());
        return home;
    }

    /** The advert dialog now shown, known by one of its views. */
    Dialog shown(int view) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(view));
        return dialog;
    }

    /** A click on the advert opens its link and the server counts the view and the click. */
    void click(View view, String id) throws Exception {
        view.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(advert(id).getString("click_url"), open.getDataString());
        Host.waitFor(() -> {
            try {
                return advert(id).optInt("views") == 1 && advert(id).optInt("clicks") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void eachTypeShowsOnItsPageFromTheStartAndIsCounted() throws Exception {
        AppConfig.AdChengePeriod = 0; // each start fetches the next advert
        ProfileTest.signIn(context, "anna@example.com");
        context.getSharedPreferences("init", 0).edit().putBoolean("must_show_intro", false)
                .putBoolean("must_show_tutorial", false).commit();
        start();
        click(shown(R.id.image_iv).findViewById(R.id.container), "4");
        start();
        Host.launch(new Intent(context, ExploreListActivity.class));
        click(shown(R.id.icon_iv).findViewById(R.id.btn_positive), "2");
        start();
        Host.launch(new Intent(context, MapActivity.class));
        click(shown(R.id.advertise_pager).findViewById(R.id.click_ads), "3");
        start();
        click(shown(R.id.video_view).findViewById(R.id.open_ads), "5");
    }

    AdConfig config(String age, String gender, String country, String education, String marriage, String religion) {
        AdConfig config = new AdConfig();
        config.age = age;
        config.gender = gender;
        config.countryCode = country;
        config.education = education;
        config.marriageStatus = marriage;
        config.religion = religion;
        return config;
    }

    /** Whether the advert, kept as a fetch keeps it, is shown on the page to a user of this config. */
    boolean shows(AdData ad, AdConfig config, AdvertisePage page) {
        Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        if (config != null)
            new AdvertiseManager(screen).setConfig(config);
        context.getSharedPreferences("init", 0).edit().putString("current_ads", new Gson().toJson(ad)).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        new AdvertiseManager(screen).showAdvertise(page);
        return ShadowDialog.getLatestDialog() != before;
    }

    @Test
    public void targeting() throws Exception {
        AdData ad = new AdData(advert("2"));
        ad.minAge = "20";
        ad.maxAge = "30";
        ad.gender = "2";
        ad.countryCode = "DE";
        ad.education = "3";
        ad.marriageStatus = "1";
        ad.religion = "1";
        assertTrue(shows(ad, null, AdvertisePage.Explore)); // signed in just now: nothing known yet
        assertTrue(shows(ad, config("20", "2", "DE", "3", "1", "1"), AdvertisePage.Explore));
        assertTrue(shows(ad, config("30", "", "", "", "", ""), AdvertisePage.Explore));
        assertFalse(shows(ad, config("25", "2", "DE", "3", "1", "1"), AdvertisePage.HomePage));
        assertFalse(shows(ad, config("19", "2", "DE", "3", "1", "1"), AdvertisePage.Explore));
        assertFalse(shows(ad, config("31", "2", "DE", "3", "1", "1"), AdvertisePage.Explore));
        assertFalse(shows(ad, config("25", "1", "DE", "3", "1", "1"), AdvertisePage.Explore));
        assertFalse(shows(ad, config("25", "2", "FR", "3", "1", "1"), AdvertisePage.Explore));
        assertFalse(shows(ad, config("25", "2", "DE", "2", "1", "1"), AdvertisePage.Explore));
        assertFalse(shows(ad, config("25", "2", "DE", "3", "2", "1"), AdvertisePage.Explore));
        assertFalse(shows(ad, config("25", "2", "DE", "3", "1", "2"), AdvertisePage.Explore));
        // the server picks by the same targeting
        AdvertiseManager manager = new AdvertiseManager(context);
        manager.setAppId(context.getPackageName());
        manager.setConfig(config("65", "", "", "", "", ""));
        AdData[] loaded = new AdData[1];
        manager.listener = advertise -> loaded[0] = advertise;
        manager.fetchAdvertise("5", AdvertisePage.HomePage);
        settle();
        assertEquals(null, loaded[0]);
        manager.setConfig(config("60", "", "", "", "", ""));
        manager.fetchAdvertise("5", AdvertisePage.HomePage);
        assertEquals("5", Host.waitFor(() -> loaded[0]).id);
        // the fetched advert is kept for the change period
        loaded[0] = null;
        manager.setChangePeriod(60);
        manager.fetchAdvertise("4", AdvertisePage.HomePage);
        settle();
        assertEquals(null, loaded[0]);
    }

    /** Gives a request time to be answered. */
    void settle() throws InterruptedException {
        Thread.sleep(500);
        idle(10);
    }

    /** What an advert dialog reports. */
    static class Events implements AdDialogManager.AdListener2 {
        int clicks, closes, ends, dismissals;

        public void onAdClick() {
            clicks++;
        }

        public void onClose() {
            closes++;
        }

        public void onCountdownEnd() {
            ends++;
        }

        public void onDismissed() {
            dismissals++;
        }
    }

    void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    void opens(View view, String url) {
        view.performClick();
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void dialogsCountDownBeforeCloseAndOpenTheirLinks() throws Exception {
        Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        Events events = new Events();
        AdDialogManager manager = new AdDialogManager(screen, new AdData(advert("3")));
        manager.setListener(events);
        manager.showPopupImage();
        Dialog dialog = shown(R.id.advertise_pager);
        androidx.viewpager.widget.ViewPager pager = dialog.findViewById(R.id.advertise_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.link2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.link3).getVisibility());
        idle(3500);
        assertEquals(1, pager.getCurrentItem()); // the images slide by themselves
        idle(3500); // the countdown: 6 s and a margin of 1.5 s
        assertEquals(View.GONE, dialog.findViewById(R.id.close_btn).getVisibility());
        idle(600);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_btn).getVisibility());
        assertEquals(1, events.ends);
        opens(dialog.findViewById(R.id.link1), advert("3").getString("link1_url"));
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());

        AdData fullScreen = new AdData(advert("4"));
        fullScreen.countdownSeconds = "0"; // a second at least
        manager = new AdDialogManager(screen, fullScreen);
        manager.setListener(events);
        manager.showFullScreen();
        dialog = shown(R.id.image_iv);
        idle(900);
        assertEquals(View.GONE, dialog.findViewById(R.id.close_btn).getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_btn).getVisibility());
        opens(dialog.findViewById(R.id.container), fullScreen.clickUrl);
        dialog.findViewById(R.id.close_btn).performClick();

        manager = new AdDialogManager(screen, new AdData(advert("2")));
        manager.setListener(events);
        manager.showPopupWithIcon();
        shown(R.id.icon_iv).findViewById(R.id.btn_negative).performClick();
        idle(10);
        assertEquals(1, events.clicks);
        assertEquals(3, events.closes);
        assertEquals(3, events.dismissals); // each dialog reports its end once
    }
}
