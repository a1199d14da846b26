package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.multiplatform.cheshmak.notification.FireBaseReceiveMessageService;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.NotificationObject;
import com.multiplatform.model.UserObject;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/** Jobs 22 and 23: the notification list and one notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    Server server;
    Context context;

    /** Signs in the seeded user at index as the login reply would leave the app. */
    static UserObject signIn(Server server, int index) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserObject me = ResponseParser.parseUser(context, server.table("users").getJSONObject(index));
        UserObject.set_current_user(context, me);
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
        return me;
    }

    /** A finger dragged over the view by dy pixels (down: positive). */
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

    /**
     * Opens the screen while the server holds its reply (as a network does): the screen is drawn
     * before its first load ends, so the spinner it posts at once is on screen before it is stopped.
     */
    static <T extends Activity> T open(Server server, Class<T> screen) {
        synchronized (server) {
            return Robolectric.buildActivity(screen).setup().get();
        }
    }

    @Before
    public void start() throws Exception {
        server = Host.serve();
        context = RuntimeEnvironment.getApplication();
        signIn(server, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String title(ListView list, int i) {
        return ((NotificationObject) list.getAdapter().getItem(i)).title;
    }

    @Test
    public void listPagesRefreshesOnPushAndOpensTheDetail() throws Exception {
        server.settings().put("page_size", "2");
        NotificationListActivity screen = open(server, NotificationListActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        ViewGroup layout = screen.findViewById(R.id.swipyrefreshlayout);
        Host.waitFor(() -> list.getCount() == 2);
        assertEquals("Safety tips", title(list, 0));
        assertEquals("Spring meetup", title(list, 1));

        pull(layout, -600);
        Host.waitFor(() -> list.getCount() == 3);
        assertEquals("Welcome", title(list, 2));
        pull(layout, -600);
        Host.waitFor(() -> !screen.refreshLayout.isRefreshing());
        assertEquals(3, list.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.error_msg).getVisibility());

        pull(layout, 600);
        Host.waitFor(() -> list.getCount() == 2);

        pull(layout, -600);
        Host.waitFor(() -> list.getCount() == 3);
        // A notification push reloads the open list from its first page.
        RemoteMessage push = new RemoteMessage.Builder("server").addData("message",
                server.table("notifications").getJSONObject(0).toString()).build();
        Robolectric.setupService(FireBaseReceiveMessageService.class).onMessageReceived(push);
        Host.waitFor(() -> list.getCount() == 2);

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        NotificationActivity detail = (NotificationActivity) Host.launch(open);
        Host.waitFor(() -> detail.findViewById(R.id.media_cnt).getVisibility() == View.VISIBLE);
        assertEquals("Spring meetup", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.video_view).getVisibility());
    }

    /** Opens one notification as a push does: only its id in "data". */
    private NotificationActivity detail(String id) {
        NotificationObject n = new NotificationObject();
        n.id = id;
        return (NotificationActivity) Host.launch(new Intent(context, NotificationActivity.class)
                .putExtra("data", new Gson().toJson(n)));
    }

    /** True when a view under the screen shows the text (e.g. a snackbar). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void detailLoadsTextAndPlaysItsVideoOnRequest() throws Exception {
        JSONObject film = server.table("notifications").getJSONObject(3);
        NotificationActivity screen = detail(film.getString("id"));
        Host.waitFor(() -> ((TextView) screen.findViewById(R.id.title_tv)).getText().toString().equals("Our film"));
        assertEquals(film.getString("content"), ((TextView) screen.findViewById(R.id.content_tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_cnt).getVisibility());
        PlayerView video = screen.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        Player player = video.getPlayer();
        assertEquals(Uri.parse(film.getString("video_link")), player.getCurrentMediaItem().playbackProperties.uri);
        assertFalse(player.getPlayWhenReady());

        // An id the server does not know: an error, the media stays hidden.
        NotificationActivity unknown = detail("99");
        Host.waitFor(() -> shows(unknown.getWindow().getDecorView(), unknown.getString(R.string.programm_error)));
        assertEquals(View.GONE, unknown.findViewById(R.id.media_cnt).getVisibility());
    }
}
