/*
 * Tests the email-code and Google sign-in paths of LoginSmsActivity, which is opened fresh against
 * a new server before each test. Email sign-in shows the code field once the server accepts the
 * address, and the code read from the server completes it. Bad addresses are refused locally or by
 * the server, and a wrong code leaves the app signed out. For Google, the sign-in request is
 * caught as a started activity and an account is fed back as its result: a known email signs in,
 * while an unknown one opens a prefilled RegisterActivity. sendCode and snackbar are static so
 * other tests can reuse them.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.StartJobsTest.assertScreen;
import static com.multiplatform.cheshmak.StartJobsTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.multiplatform.enums.RegisterType;
import com.multiplatform.model.UserObject;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Server;

/** Job 2 (email sign-in; an unknown email goes on in RegisterTest) and job 3 (Google sign-in). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    Server server;
    /**
     * Read from the same "init" file whose login flag the app sets on sign-in.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("init", Context.MODE_PRIVATE);
    LoginSmsActivity login;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        // Opened as the signed-out splash opens it.
        login = (LoginSmsActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginSmsActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for a snackbar with this text, then lets it time out so the next one shows at once instead of queued behind it. */
    static void snackbar(Activity activity, String text) {
        Host.waitFor(() -> shows(activity.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Depth-first search that matches only the Material snackbar text view, so other text equal to
     * the message does not count.
     */
    private static boolean shows(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            return text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /**
     * Fills one field and presses the single login button, which serves both the email step and
     * the code step.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
        login.findViewById(R.id.login_btn).performClick();
    }

    static void sendCode(LoginSmsActivity login, String email) {
        ((EditText) login.findViewById(R.id.email_et)).setText(email);
        login.findViewById(R.id.login_btn).performClick();
        // The code container appears only after the server has accepted the email.
        Host.waitFor(() -> login.findViewById(R.id.code_cnt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emailCodeSignsIn() throws Exception {
        sendCode(login, "ben@example.com");
        snackbar(login, login.getString(R.string.sms_will_be_send));
        type(R.id.code_et, server.lastCode("ben@example.com"));
        assertScreen(SplashActivity.class, started());
        assertTrue(prefs.getBoolean("login", false));
        assertFalse(prefs.getBoolean("must_show_intro", true));
        // The signed-in user and the stored latitude both come from the server's reply for this
        // email.
        assertEquals("2", UserObject.get_current_user(login).id);
        assertEquals("52.5450", prefs.getString("user_lat", ""));
    }

    @Test
    public void badEmailsAndWrongCodeAreRefused() throws Exception {
        type(R.id.email_et, "not-an-email");
        snackbar(login, login.getString(R.string.email_error));
        // The server never saw the address, so it holds no code for it.
        assertNull(server.lastCode("not-an-email"));
        // Valid to the phone's pattern, refused by the server with its message.
        type(R.id.email_et, "a@b.c");
        snackbar(login, "Please enter a valid email address.");
        // The code field stays hidden after the server's refusal.
        assertEquals(View.GONE, login.findViewById(R.id.code_cnt).getVisibility());

        sendCode(login, "ben@example.com");
        // Sends a code that surely differs from the real one: "11111" if the real code is "00000",
        // otherwise "00000".
        type(R.id.code_et, server.lastCode("ben@example.com").equals("00000") ? "11111" : "00000");
        // the server, which alone knows the code, refuses it
        Host.waitFor(() -> "The code you entered is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(prefs.getBoolean("login", false));
    }

    /** Clicks Google, checks the host's sign-in screen is asked for, and hands the account back as it would. */
    private void googleReturns(String email) throws Exception {
        login.findViewById(R.id.google_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The request code the activity uses for its Google result.
        assertEquals(1010, asked.requestCode);
        assertEquals(asked.intent, started());
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", asked.intent.getComponent().getClassName());
        // Builds the account the sign-in screen would return, with a photo URL served by the test
        // server.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "g1").put("email", email)
                .put("givenName", "Gina").put("familyName", "Grey").put("photoUrl", server.baseUrl() + "../files/anna-1.png")
                .put("expirationTime", "9999999999").put("obfuscatedIdentifier", "g1").put("grantedScopes", new JSONArray()).toString());
        Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers the result to the activity, as the sign-in screen finishing would.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void googleAccountSignsInOrRegisters() throws Exception {
        // Chloe exists on the server, so Google sign-in completes.
        googleReturns("chloe@example.com");
        assertScreen(SplashActivity.class, started());
        assertEquals("3", UserObject.get_current_user(login).id);

        // Clearing prefs signs the app out, and the screen is reopened with its original intent
        // for the second account.
        prefs.edit().clear().commit();
        login = (LoginSmsActivity) Host.launch(login.getIntent());
        googleReturns("gina@example.com");
        Intent register = started();
        assertScreen(RegisterActivity.class, register);
        // For an unknown account, RegisterActivity gets the social extras, including the Google
        // register type.
        assertTrue(register.getBooleanExtra("is_social", false));
        assertEquals("gina@example.com", register.getStringExtra("social_email"));
        assertEquals(RegisterType.social_google.getValue(), register.getIntExtra("social_register_type", -1));
        assertTrue(register.getStringExtra("social_image").endsWith("anna-1.png"));
        RegisterActivity screen = (RegisterActivity) Host.launch(register);
        assertEquals("Gina Grey", ((EditText) screen.findViewById(R.id.name_et)).getText().toString());
        // The photo from the social_image URL was loaded, so the register screen counts an image.
        assertTrue(screen.hasImage);
    }
}
