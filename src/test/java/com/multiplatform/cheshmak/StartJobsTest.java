/*
 * Robolectric tests that drive SplashActivity against a server started fresh for each test,
 * checking where the start leads and what it stores. Each test seeds the "init" preferences, such
 * as the "login" flag, a current user or a legacy "wp_user" record, and then launches Splash. It
 * reads the next started screen with started() and checks it with assertScreen. splashWithFix
 * supplies a location fix and answers the permission and settings prompts so that the location
 * path runs. The last test edits the server's settings between launches to bring up each dialog in
 * turn, and uses dialogAfter to tell each new dialog from the one before.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.UserObject;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.URI;

import server.Server;

/** Job 1 (the start) and job 5 (intro pages to Home). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Reassigned when the server is restarted on the same port, so tearDown always stops the
     * instance that is current.
     */
    Server server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads and writes: tests seed it before launching Splash
     * and read it afterwards.
     */
    SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next screen the app started. */
    static Intent started() {
        // The application shadow removes each intent it hands out, so two calls in a row see two
        // successive screens rather than the same one.
        return Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static void assertScreen(Class<?> screen, Intent intent) {
        // Compared by class name, because the intent carries only the component name, not the
        // class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A fix on the device and location allowed when Splash asks for it; Play services' settings check (absent here) answered as its resolution would. */
    private void splashWithFix() {
        // These coordinates come back later as the stored "user_lat" of "52.52" and as the "lng"
        // extra of "13.4" handed to Home.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.4);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // not yet allowed
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.answerPermissions(true);
        // Gives Splash RESULT_OK for request code 444, the answer that the settings check's
        // resolution would otherwise deliver.
        splash.onActivityResult(444, Activity.RESULT_OK, null);
    }

    @Test
    public void signedOutStartLoadsSettingsAndReachesSignIn() throws Exception {
        splashWithFix();
        // With no "login" flag, the start loads settings and tables before sign-in, and each
        // assertion below compares a stored preference with the server's copy.
        Intent next = started();
        assertScreen(LoginSmsActivity.class, next);
        assertTrue(next.getStringExtra("privacy").startsWith("We keep your email"));
        assertEquals(server.chatAddress(), prefs.getString("chat_url", ""));
        assertEquals(server.settings().getString("admin_chat_id"), prefs.getString("admin_chat_id", ""));
        assertEquals(server.table("countries").toString(), prefs.getString("countries_json", ""));
        // The adverts key is prefixed with the app id. The "{}" default makes a missing entry fail
        // on getString("id") rather than when parsing.
        assertEquals(server.table("adverts").getJSONObject(0).getString("id"), new JSONObject(prefs.getString(AppDef.getAppId() + "current_ads", "{}")).getString("id"));
        assertEquals("52.52", prefs.getString("user_lat", ""));
    }

    @Test
    public void signedInStartRefreshesUserJoinsChatAndReachesHome() throws Exception {
        // The stored user is built from the server's first users row and then given an outdated
        // name and an empty chat id, so that the start visibly refreshes both.
        UserObject me = ResponseParser.parseUser(context, server.table("users").getJSONObject(0));
        me.full_name = "stale";
        me.chatid = "";
        UserObject.set_current_user(context, me);
        // commit writes synchronously, so Splash sees "login" true and the intro turned off as
        // soon as it starts.
        prefs.edit().putBoolean("login", true).putBoolean("must_show_intro", false).commit();
        splashWithFix();
        Intent next = started();
        assertScreen(HomeActivity2.class, next);
        assertTrue(next.getBooleanExtra("lat_lng_exist", false));
        assertEquals("13.4", next.getStringExtra("lng"));
        UserObject stored = UserObject.get_current_user(context);
        assertEquals("Anna", stored.full_name);
        // Signed in to chat, and the chat id sent by update_chatid is kept.
        assertTrue(prefs.getBoolean("chlogin", false));
        assertEquals(server.table("users").getJSONObject(0).getString("chatid"), stored.chatid);
    }

    @Test
    public void accountUnknownToServerIsSignedOut() {
        UserObject gone = new UserObject();
        gone.id = gone.user_id = "99";
        // Id 99 has no row on the server, so the refresh Splash asks for on start fails.
        UserObject.set_current_user(context, gone);
        prefs.edit().putBoolean("login", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // After the sign-out the next started screen is Splash itself, not sign-in.
        assertScreen(SplashActivity.class, started());
        assertEquals("User not found.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("login", false));
    }

    @Test
    public void legacyRecordWithoutPositiveIdGoesOnToTheServer() {
        UserObject old = new UserObject();
        // An id of "0" is not positive, but the record still goes to the server and is rejected
        // there, exactly as an unknown id is.
        old.id = old.user_id = "0";
        prefs.edit().putBoolean("login", true).putString("wp_user", new Gson().toJson(old)).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertScreen(SplashActivity.class, started());
        assertEquals("User not found.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("login", false));
    }

    @Test
    public void legacyUserGetsNewIdThenIntroThenHome() throws Exception {
        UserObject old = new UserObject();
        old.id = old.user_id = "1205";
        String json = new Gson().toJson(old);
        prefs.edit().putBoolean("login", true).putString("wp_user", json).commit(); // what the older version stored
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = started();
        assertScreen(IntroActivity.class, next);
        // The legacy id 1205 must come back as user "5" with that row's full name.
        assertEquals("5", UserObject.get_current_user(context).id);
        assertEquals("Elif", UserObject.get_current_user(context).full_name);
        // The legacy key is removed once migrated, so later starts read only the current-user
        // record.
        assertFalse(prefs.contains("wp_user"));

        // Job 5: each page lights its dot; start goes Home with the location passed on.
        IntroActivity intro = (IntroActivity) Host.launch(next.putExtra("lng", "2"));
        ViewPager pager = intro.findViewById(R.id.text_pager);
        // Selecting page 3 must switch indicator 3 to r_on and leave indicator 0 on r_off, checked
        // through the resource each drawable was created from.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.r_on, shadowOf(intro.indicators.get(3).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.r_off, shadowOf(intro.indicators.get(0).getDrawable()).getCreatedFromResId());
        intro.findViewById(R.id.start_btn).performClick();
        Intent home = started();
        assertScreen(HomeActivity2.class, home);
        assertEquals("2", home.getStringExtra("lng"));
        assertTrue(intro.isFinishing());
        // The read uses a default of true, so a missing key would fail here too.
        assertFalse(prefs.getBoolean("must_show_intro", true));
    }

    /**
     * getLatestAlertDialog keeps returning the last dialog shown, so comparing with previous tells
     * a newly shown dialog from the old one. Passing null accepts the first one that is showing.
     */
    private AlertDialog dialogAfter(AlertDialog previous) {
        return Host.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != previous && d != null && d.isShowing() ? d : null;
        });
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog has no public getter for its message, so the shadow supplies it.
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void banUpdatesAndConnectionErrorStopTheStart() throws Exception {
        // The test edits this object between launches and expects the next Splash to act on each
        // edit.
        JSONObject setting = server.settings();
        // Ban: the server's message; once lifted, retry goes on to sign-in.
        setting.put("ban_service_flag", "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog ban = dialogAfter(null);
        assertEquals(setting.getString("ban_service_message"), message(ban));
        setting.put("ban_service_flag", "0");
        // The ban is lifted before retry is pressed, so the retried request succeeds and goes on
        // to sign-in.
        ban.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertScreen(LoginSmsActivity.class, started());

        // Forced update (installed version 1): update or exit only.
        setting.put("android_force_update_version", "2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog forced = dialogAfter(ban);
        assertEquals(setting.getString("force_update_message"), message(forced));
        // Not cancelable, so this dialog can be left only through its buttons.
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button exits, so the Splash kept above must end up finishing.
        Host.waitFor(splash::isFinishing);

        // Optional update: the store link, or skip and go on.
        setting.put("android_force_update_version", "0").put("android_update_version", "2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog optional = dialogAfter(forced);
        assertEquals(setting.getString("update_message"), message(optional));
        optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts an intent whose data is the "android_link" value. The
        // negative button on the same dialog then skips the update.
        assertEquals(setting.getString("android_link"), started().getDataString());
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertScreen(LoginSmsActivity.class, started());

        // Server stopped: the connection message; retry once it is back.
        int port = URI.create(server.baseUrl()).getPort();
        // The port is read before stopping, so the restarted server answers at the base URL the
        // app already uses.
        server.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog offline = dialogAfter(optional);
        assertEquals(context.getString(R.string.connection_error), message(offline));
        // Reassigning the field makes tearDown stop the restarted server.
        server = Server.start(port);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertScreen(LoginSmsActivity.class, started());
    }
}
