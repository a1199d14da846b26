package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.Server;

/**
 * The start: the stand-in server, the app pointed at it, SplashActivity launched as the launcher
 * would, and each screen the app then opens printed (and drawn to target/screens). A signed-out
 * run reaches sign-in; signing in there with a seeded email reaches Home.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Server server = Host.serve();
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screen = show(Host.follow());
        assertEquals(LoginSmsActivity.class, screen.getClass());

        String email = "anna@example.com";
        ((EditText) screen.findViewById(R.id.email_et)).setText(email);
        screen.findViewById(R.id.login_btn).performClick();
        final Activity login = screen;
        Host.waitFor(() -> login.findViewById(R.id.code_cnt).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.code_et)).setText(server.lastCode(email));
        screen.findViewById(R.id.login_btn).performClick();
        while (!(screen instanceof HomeActivity2))
            screen = show(Host.follow());
        server.stop();
    }

    private static Activity show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + name);
        Host.draw(activity, name);
        return activity;
    }
}
