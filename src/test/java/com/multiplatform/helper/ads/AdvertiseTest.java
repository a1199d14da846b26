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
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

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

import java.time.Duration;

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

    JSONObject advert(String id) {
        try {
            for (int i = 0; i < 5; i++)
                if (server.table("adverts").getJSONObject(i).getString("id").equals(id))
                    return server.table("adverts").getJSONObject(i);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError(id);
    }

    /** The app started from its launcher by a signed-in user; it reaches Home. */
    void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity2.class, Host.follow().getClass());
    }

    /** The advert dialog now shown, known by one of its views. */
    Dialog shown(int view) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(view));
        return dialog;
    }

    /** A click opens the link. */
    void opens(View view, String url) {
        view.performClick();
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The advert shown, known by one of its views, is clicked; the server has counted its view and click. */
    void clicked(int view, int button, String id) {
        opens(shown(view).findViewById(button), advert(id).optString("click_url"));
        Host.waitFor(() -> advert(id).optInt("views") == 1 && advert(id).optInt("clicks") == 1);
    }

    @Test
    public void eachTypeShowsOnItsPageFromTheStartAndIsCounted() throws Exception {
        AppConfig.AdChengePeriod = 0; // each start fetches the next advert
        ProfileTest.signIn(context, "anna@example.com");
        context.getSharedPreferences("init", 0).edit().putBoolean("must_show_intro", false)
                .putBoolean("must_show_tutorial", false).commit();
        start();
        ImageView image = shown(R.id.image_iv).findViewById(R.id.image_iv);
        Host.waitFor(() -> image.getDrawable() != null); // the full-screen image loads
        clicked(R.id.image_iv, R.id.container, "4");
        start(); // the popup with icon is for Explore, not Home
        Host.launch(new Intent(context, ExploreListActivity.class));
        clicked(R.id.icon_iv, R.id.btn_positive, "2");
        start();
        Host.launch(new Intent(context, MapActivity.class));
        clicked(R.id.advertise_pager, R.id.click_ads, "3");
        start();
        clicked(R.id.video_view, R.id.open_ads, "5");
        start(); // the banner's turn, which the app has no way to show
        start(); // then the first one again
        shown(R.id.image_iv);
    }

    /** A user whom the advert below targets, with one attribute changed. */
    AdConfig user(String key, String value) throws Exception {
        JSONObject user = new JSONObject("{age:'25',gender:'2',countryCode:'DE',education:'3',marriageStatus:'1',religion:'1'}");
        return new Gson().fromJson(user.put(key, value).toString(), AdConfig.class);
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
        AdData ad = new AdData(advert("2").put("min_age", "20").put("max_age", "30").put("gender", "2")
                .put("country_code", "DE").put("education", "3").put("marriage_status", "1").put("religion", "1"));
        assertTrue(shows(ad, null, AdvertisePage.Explore)); // signed in just now: nothing known yet
        assertTrue(shows(ad, user("age", "20"), AdvertisePage.Explore));
        assertTrue(shows(ad, user("gender", ""), AdvertisePage.Explore)); // unknown matches
        assertFalse(shows(ad, user("age", "25"), AdvertisePage.HomePage));
        String[][] misses = {{"age", "19"}, {"age", "31"}, {"gender", "1"}, {"countryCode", "FR"}, {"education", "2"},
                {"marriageStatus", "2"}, {"religion", "2"}};
        for (String[] miss : misses)
            assertFalse(miss[0], shows(ad, user(miss[0], miss[1]), AdvertisePage.Explore));

        // the server picks by the same targeting; the advert fetched is kept for the change period
        AdvertiseManager manager = new AdvertiseManager(context);
        manager.setAppId(context.getPackageName());
        AdData[] loaded = new AdData[1];
        manager.listener = advertise -> loaded[0] = advertise;
        manager.setConfig(user("age", "65"));
        manager.fetchAdvertise("5", AdvertisePage.HomePage);
        settle();
        assertEquals(null, loaded[0]);
        manager.setConfig(user("age", "60"));
        manager.fetchAdvertise("5", AdvertisePage.HomePage);
        assertEquals("5", Host.waitFor(() -> loaded[0]).id);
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

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the advert dialogs report. */
    int clicks, closes, ends, dismissals;

    Dialog show(AdData ad, int type) {
        AdDialogManager manager = new AdDialogManager(Robolectric.buildActivity(TestActivity.class).setup().get(), ad);
        manager.setListener(new AdDialogManager.AdDialogListener() {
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
        });
        if (type == 3)
            manager.showPopupImage();
        else if (type == 4)
            manager.showFullScreen();
        else
            manager.showPopupWithIcon();
        return ShadowDialog.getLatestDialog();
    }

    int close(Dialog dialog) {
        return dialog.findViewById(R.id.close_btn).getVisibility();
    }

    @Test
    public void dialogsCountDownBeforeCloseAndOpenTheirLinks() throws Exception {
        Dialog dialog = show(new AdData(advert("3")), 3);
        ViewPager pager = dialog.findViewById(R.id.advertise_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.link2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.link3).getVisibility());
        idle(3500);
        assertEquals(1, pager.getCurrentItem()); // the images slide by themselves
        idle(3500); // the countdown: 6 s and a margin of 1.5 s
        assertEquals(View.GONE, close(dialog));
        idle(600);
        assertEquals(View.VISIBLE, close(dialog));
        assertEquals(1, ends);
        opens(dialog.findViewById(R.id.link1), advert("3").getString("link1_url"));
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(new AdData(advert("4").put("countdown_seconds", "0")), 4); // a second at least
        idle(900);
        assertEquals(View.GONE, close(dialog));
        idle(200);
        assertEquals(View.VISIBLE, close(dialog));
        opens(dialog.findViewById(R.id.container), advert("4").getString("click_url"));
        dialog.findViewById(R.id.close_btn).performClick();

        show(new AdData(advert("2")), 2).findViewById(R.id.btn_negative).performClick();
        idle(10);
        assertEquals(1, clicks);
        assertEquals(3, closes);
        assertEquals(3, dismissals); // each dialog reports its end once
    }
}
