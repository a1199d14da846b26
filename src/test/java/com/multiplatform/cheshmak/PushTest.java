package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.multiplatform.cheshmak.chat.ChatsActivity;
import com.multiplatform.cheshmak.notification.FireBaseReceiveMessageService;
import com.multiplatform.model.UserObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.Server;

/** Job 24: pushes handed to the app's messaging service as Firebase hands them in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Server server;
    Context context;
    SharedPreferences prefs;
    NotificationManager manager;
    UserObject me;

    @Before
    public void start() throws Exception {
        server = Host.serve();
        context = RuntimeEnvironment.getApplication();
        me = NotificationsTest.signIn(server, 0);
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void push(Map<String, String> data) {
        RemoteMessage message = new RemoteMessage.Builder("server@fcm.googleapis.com").setData(data).build();
        Robolectric.setupService(FireBaseReceiveMessageService.class).onMessageReceived(message);
    }

    private void push(String json) {
        push(Map.of("message", json));
    }

    /** The system notification with this title, once the app has posted it. */
    static Notification posted(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return Host.waitFor(() -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null));
    }

    static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeBecomesANotificationOpeningItsScreen() throws Exception {
        push("{\"type\":\"1\",\"user_id\":\"" + me.id + "\",\"chatid\":\"usrBen\",\"title\":\"A match\",\"content\":\"You and Ben like each other\"}");
        Intent match = opens(posted("A match"));
        assertEquals(ChatsActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("usrBen", match.getStringExtra("chatid"));
        assertTrue(match.getBooleanExtra("open_topic", false));

        // A like shows its text as the title.
        push("{\"type\":\"2\",\"user_id\":\"" + me.id + "\",\"title\":\"Like\",\"content\":\"Ben likes you\"}");
        Notification like = posted("Ben likes you");
        assertEquals(ExploreListActivity.class.getName(), opens(like).getComponent().getClassName());
        assertTrue(opens(like).getBooleanExtra("from_notification", false));

        // A stored notification with its image: a big picture that opens the notification by id.
        JSONObject stored = server.table("notifications").getJSONObject(0);
        push(stored.toString());
        Notification news = posted(stored.getString("title"));
        assertNotNull(news.extras.get(Notification.EXTRA_PICTURE));
        Intent detail = opens(news);
        assertEquals(NotificationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", new JSONObject(detail.getStringExtra("data")).getString("id"));

        push("{\"type\":\"6\",\"title\":\"We miss you\",\"content\":\"New people joined near you\"}");
        assertEquals(SplashActivity.class.getName(), opens(posted("We miss you")).getComponent().getClassName());

        // A chat server push: one notification per conversation, tagged with it.
        push(Map.of("topic", "usrBen", "content", "Hello Anna", "what", "msg"));
        Notification chat = posted(context.getString(R.string.app_name));
        assertEquals("Hello Anna", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("usrBen", opens(chat).getStringExtra("chatid"));
        assertNotNull(shadowOf(manager).getNotification("usrBen", 5));
        assertEquals(5, shadowOf(manager).size());
    }

    @Test
    public void soundVibrateAndNotificationSettingsAreHonoured() throws Exception {
        push("{\"type\":\"6\",\"title\":\"Loud\",\"content\":\"\"}");
        Notification loud = posted("Loud");
        assertEquals("TikotakChannel", loud.getChannelId());
        assertNotNull(manager.getNotificationChannel("TikotakChannel").getSound());

        prefs.edit().putBoolean("notification_sound", false).putBoolean("notification_vibrate", false).commit();
        push("{\"type\":\"6\",\"title\":\"Quiet\",\"content\":\"\"}");
        Notification quiet = posted("Quiet");
        assertEquals("TikotakChannelNoSoundNoVibrate", quiet.getChannelId());
        assertNull(manager.getNotificationChannel(quiet.getChannelId()).getSound());
        assertNull(quiet.sound);

        // Notifications off: the app still tells its open screens, but posts nothing; chats still show.
        prefs.edit().putBoolean("notification", false).commit();
        push("{\"type\":\"6\",\"title\":\"Muted\",\"content\":\"\"}");
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "6".equals(i.getAction()) && i.getStringExtra("data").contains("Muted")));
        push(Map.of("topic", "usrBen", "content", "Still here", "what", "msg"));
        posted(context.getString(R.string.app_name));
        // Likes and matches for someone else, and read receipts, post nothing.
        push("{\"type\":\"2\",\"user_id\":\"2\",\"content\":\"Not for Anna\"}");
        push(Map.of("topic", "usrBen", "what", "read"));
        assertEquals(3, shadowOf(manager).size());
    }

    @Test
    public void logoutPushSignsOutOnlyTheUsersItNames() {
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        push("{\"type\":\"3\",\"dective_user_ids\":\"*2*\"}");
        assertTrue(prefs.getBoolean("login", false));

        push("{\"type\":\"3\",\"dective_user_ids\":\"*2*" + me.id + "*\"}");
        assertFalse(prefs.getBoolean("login", false));
        assertFalse(prefs.contains("user"));
        Intent next = Host.waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(manager).size());
    }
}
