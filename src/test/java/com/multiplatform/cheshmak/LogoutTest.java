/*
 * Checks that every sign-out path ends on SplashActivity with the "login" flag false and no
 * current user. Before each test, signIn stores the first user row as the current user and sets
 * the session flags in the "init" preferences. signedOutTo holds the common end-state checks, and
 * push hands a data message straight to FireBaseReceiveMessageService. The last test checks that a
 * screen opened while signed out goes to the splash, which then leads to LoginSmsActivity.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.StartJobsTest.assertScreen;
import static com.multiplatform.cheshmak.StartJobsTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;

import com.google.firebase.messaging.RemoteMessage;
import com.multiplatform.cheshmak.notification.FireBaseReceiveMessageService;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.UserObject;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import server.Server;

/** Job 6: log out from the profile, the remote logout push, and the session guard. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    Server server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The same "init" preferences that the app's screens and the message service read and clear.
     */
    SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);

    @Before
    public void signIn() throws Exception {
        server = Host.serve();
        // Signed in as Anna (id 1), as the login stores her.
        UserObject.set_current_user(context, ResponseParser.parseUser(context, server.table("users").getJSONObject(0)));
        // Set after the current user is stored, so every screen launched in a test finds a
        // signed-in session.
        prefs.edit().putBoolean("login", true).putBoolean("chlogin", true).putBoolean("must_show_intro", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signedOutTo(Activity screen) {
        // started() must yield SplashActivity as the next started activity, so no other start may
        // be left on the queue before this check.
        assertScreen(SplashActivity.class, started());
        assertTrue(screen.isFinishing());
        assertFalse(prefs.getBoolean("login", false));
        assertNull(UserObject.get_current_user(context));
    }

    @Test
    public void profileLogsOut() {
        ProfileActivity profile = (ProfileActivity) Host.launch(new Intent(context, ProfileActivity.class));
        profile.findViewById(R.id.logout_btn).performClick();
        profile.confirmDialog.findViewById(R.id.confirm_btn).performClick();
        signedOutTo(profile);
        // Only the profile path also clears "chlogin"; signedOutTo does not check it.
        assertFalse(prefs.getBoolean("chlogin", false));
    }

    private void push(String json) {
        FireBaseReceiveMessageService service = Robolectric.setupService(FireBaseReceiveMessageService.class);
        // The message JSON goes under the "message" data key, and onMessageReceived is called
        // directly instead of through the platform.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("message", json).build());
    }

    @Test
    public void logoutPushSignsOutOnlyTheNamedUsers() throws Exception {
        Activity home = Host.launch(new Intent(context, HomeActivity2.class));
        // Home's own starts are dropped here, so signedOutTo later sees the splash as the next
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // "*2*12*" must leave user 1 signed in even though "12" contains "1"; the second push,
        // "*2*1*", lists 1 between stars and signs the user out.
        push(new JSONObject().put("type", "3").put("dective_user_ids", "*2*12*").toString());
        // Runs any work the service posted before the still-signed-in checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("login", false));
        assertFalse(home.isFinishing());

        push(new JSONObject().put("type", "3").put("dective_user_ids", "*2*1*").toString());
        signedOutTo(home);
    }

    @Test
    public void signedOutScreenGoesToSignIn() {
        prefs.edit().putBoolean("login", false).commit();
        Activity settings = Host.launch(new Intent(context, SettingActivity.class));
        // With "login" false, SettingActivity starts the splash and finishes as soon as it is set
        // up.
        Intent splash = started();
        assertTrue(settings.isFinishing());
        Host.launch(splash);
        assertScreen(LoginSmsActivity.class, started());
    }
}
