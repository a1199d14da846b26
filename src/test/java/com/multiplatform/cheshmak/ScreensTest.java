/*
 * Smoke-tests a fixed list of screens with a signed-in user. Each screen is built through its full
 * Robolectric lifecycle and must end up with at least one view under its content root. Unlike the
 * SignedIn tests, this class sets up sign-in itself: users row 0 becomes the current user and row
 * 1 is the profile handed to the screens.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.multiplatform.cheshmak.chat.ChatsActivity;
import com.multiplatform.cheshmak.chat.MessageActivity;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.NotificationObject;
import com.multiplatform.model.UserObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Server server;
    Context context;
    UserObject other;

    @Before
    public void signIn() throws Exception {
        // A fresh server per test; stop() shuts it down after each one.
        server = Host.serve();
        context = RuntimeEnvironment.getApplication();
        UserObject me = ResponseParser.parseUser(context, server.table("users").getJSONObject(0));
        // Row 1 is the user passed to the profile and chat screens in their extras.
        other = ResponseParser.parseUser(context, server.table("users").getJSONObject(1));
        UserObject.set_current_user(context, me);
        // commit() writes synchronously, so the screens opened next already see the login flag.
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void everyScreenOpensWithItsViews() {
        Gson gson = new Gson();
        Class<?>[] screens = {SplashActivity.class, LoginSmsActivity.class, RegisterActivity.class,
                IntroActivity.class, HomeActivity2.class, ExploreListActivity.class, MapActivity.class,
                UserInfoActivity.class, ProfileActivity.class, NotificationListActivity.class,
                NotificationActivity.class, SettingActivity.class, SupportActivity.class, AboutActivity.class,
                PrivacyPolicyActivity.class, TestActivity.class, ChatsActivity.class, MessageActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extras. NotificationActivity gets an empty
            // NotificationObject instead of a user, and "topic" carries the other user's chat id
            // for the chat screens.
            Intent intent = new Intent(context, screen)
                    .putExtra("data", screen == NotificationActivity.class
                            ? gson.toJson(new NotificationObject()) : gson.toJson(other))
                    .putExtra("topic", other.chatid);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            // Runs posted main-thread work, so views added after setup are counted.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The screen's class name is the failure message, naming which screen came up empty.
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
        }
    }
}
