package com.multiplatform.cheshmak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.multiplatform.cheshmak.notification.FireBaseReceiveMessageService;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.UserObject;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import server.Server;

/**
 * What the tests of jobs 22-28 share: a fresh stand-in server and its first seeded user (Anna)
 * signed in as the login reply leaves the app, and the host's parts these jobs need (a finger on
 * a pull-to-refresh list or a picker, a push handed to the messaging service).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedIn {
    Server server;
    Context context;
    SharedPreferences prefs;
    NotificationManager manager;
    UserObject me;

    @Before
    public void signIn() throws Exception {
        // A process starts with no WorkManager nor app initializer; Robolectric keeps those bound
        // to an earlier test's application, so they are dropped for the manifest's provider to
        // make anew.
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(AppInitializer.class, "sInstance");
        server = Host.serve();
        context = RuntimeEnvironment.getApplication();
        me = ResponseParser.parseUser(context, server.table("users").getJSONObject(0));
        UserObject.set_current_user(context, me);
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("login", true).commit();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the screen while the server holds its reply (as a network does): the screen is drawn
     * before its first load ends, so the spinner it posts at once is on screen before it is stopped.
     */
    <T extends Activity> T open(Class<T> screen) {
        synchronized (server) {
            return Robolectric.buildActivity(screen).setup().get();
        }
    }

    /** True when a view under this one shows the text (e.g. a snackbar). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    static void waitForMessage(Activity screen, int text) {
        Host.waitFor(() -> shows(screen.getWindow().getDecorView(), screen.getString(text)));
    }

    /** A finger dragged over the pull-to-refresh layout by dy pixels (down: positive). */
    static void pull(ViewGroup layout, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The spinner then slides into place. Android's draw pass ends a view animation with the
        // view's onAnimationEnd (where the layout calls its refresh listener); Robolectric's
        // stand-in animation skips that call, so it is made here once the animation has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ImageView)
                end.invoke(layout.getChildAt(i));
    }

    /** Turns the open dialog's picker to the value and confirms, as a finger would. */
    static void pick(int value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(value);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    /** A push handed to the app's messaging service as Firebase hands it in. */
    static void push(Map<String, String> data) {
        RemoteMessage message = new RemoteMessage.Builder("server@fcm.googleapis.com").setData(data).build();
        Robolectric.setupService(FireBaseReceiveMessageService.class).onMessageReceived(message);
    }

    /** A push of the app's server: the notification as JSON in "message". */
    static void push(String json) {
        push(Map.of("message", json));
    }

    /** The system notification with this title, once the app has posted it. */
    Notification posted(String title) {
        return Host.waitFor(() -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null));
    }

    static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
