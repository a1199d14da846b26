/*
 * Sends pushes, either as JSON strings or as key maps, and checks what they become: the
 * notifications posted, the channels they use and the screens their tap intents open. The helpers
 * push, posted, opens, manager, prefs, me and server come from the SignedIn base, so each test
 * starts with a user already signed in. Posts add up within a test, so each final size check
 * counts every notification posted earlier in the same method.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.multiplatform.cheshmak.chat.ChatsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Job 24: each kind of push becomes the system notification the app builds. */
public class PushTest extends SignedIn {

    /**
     * Builds a typed push as a JSON string. The chat id is always usrBen and the image is always
     * empty, so only the stored notification below carries a picture.
     */
    private static String message(String type, String userId, String title, String content) throws Exception {
        return new JSONObject().put("type", type).put("user_id", userId).put("chatid", "usrBen")
                .put("title", title).put("content", content).put("image", "").toString();
    }

    @Test
    public void eachTypeBecomesANotificationOpeningItsScreen() throws Exception {
        // posted looks a notification up by its title, so the match is found under "A match".
        push(message("1", me.id, "A match", "You and Ben like each other"));
        Intent match = opens(posted("A match"));
        assertEquals(ChatsActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("usrBen", match.getStringExtra("chatid"));
        assertTrue(match.getBooleanExtra("open_topic", false));

        // A like shows its text as the title.
        push(message("2", me.id, "Like", "Ben likes you"));
        // The like is found by its content, "Ben likes you", and not by its title "Like".
        Intent like = opens(posted("Ben likes you"));
        assertEquals(ExploreListActivity.class.getName(), like.getComponent().getClassName());
        assertTrue(like.getBooleanExtra("from_notification", false));

        // A stored notification with its image: a big picture that opens the notification by id.
        JSONObject stored = server.table("notifications").getJSONObject(0);
        // The server's first stored record is pushed unchanged. The tap intent's data extra
        // carries that whole record, so the id read back is the record's own id, 1.
        push(stored.toString());
        Notification news = posted(stored.getString("title"));
        assertNotNull(news.extras.get(Notification.EXTRA_PICTURE));
        Intent detail = opens(news);
        assertEquals(NotificationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", new JSONObject(detail.getStringExtra("data")).getString("id"));

        // Type 6 comes with an empty user id, and tapping it opens Splash.
        push(message("6", "", "We miss you", "New people joined near you"));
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
        // With the preferences at their defaults, the push lands on TikotakChannel, and that
        // channel has a sound.
        push(message("6", "", "Loud", ""));
        assertEquals("TikotakChannel", posted("Loud").getChannelId());
        assertNotNull(manager.getNotificationChannel("TikotakChannel").getSound());

        // With both sound and vibrate off, posts move to a separate channel, and neither the
        // channel nor the notification has a sound.
        prefs.edit().putBoolean("notification_sound", false).putBoolean("notification_vibrate", false).commit();
        push(message("6", "", "Quiet", ""));
        Notification quiet = posted("Quiet");
        assertEquals("TikotakChannelNoSoundNoVibrate", quiet.getChannelId());
        assertNull(manager.getNotificationChannel(quiet.getChannelId()).getSound());
        assertNull(quiet.sound);

        // Notifications off: the app still tells its open screens, but posts nothing; chats still show.
        prefs.edit().putBoolean("notification", false).commit();
        // The broadcast uses the push type as its action and the raw data as its extra, so the
        // wait looks for action 6 with the Muted text.
        push(message("6", "", "Muted", ""));
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "6".equals(i.getAction()) && i.getStringExtra("data").contains("Muted")));
        push(Map.of("topic", "usrBen", "content", "Still here", "what", "msg"));
        posted(context.getString(R.string.app_name));
        // A like for someone else and a read receipt post nothing.
        push(message("2", "2", "Like", "Not for Anna"));
        push(Map.of("topic", "usrBen", "what", "read"));
        // Three posts in all: Loud, Quiet and the chat push. Muted, the like for user 2 and the
        // read receipt add nothing.
        assertEquals(3, shadowOf(manager).size());
    }

    @Test
    public void logoutPushSignsOutOnlyTheUsersItNames() throws Exception {
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The ids are delimited by stars. "*2*" doesn't name the signed-in user, so login stays
        // set.
        push(new JSONObject().put("type", "3").put("dective_user_ids", "*2*").toString());
        assertTrue(prefs.getBoolean("login", false));

        // Appending me.id and a closing star names the signed-in user. Login and the stored user
        // are cleared, the open settings screen finishes and Splash is started.
        push(new JSONObject().put("type", "3").put("dective_user_ids", "*2*" + me.id + "*").toString());
        assertFalse(prefs.getBoolean("login", false));
        assertFalse(prefs.contains("user"));
        Intent next = Host.waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The logout push posts no notification.
        assertEquals(0, shadowOf(manager).size());
    }
}
