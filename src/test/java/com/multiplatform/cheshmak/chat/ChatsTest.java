/*
 * Robolectric tests of the conversations screen. Each test resets the chat state, starts a server,
 * signs in through Chat.signIn to reach Home and keeps that user's chat id. Other users publish to
 * that chat id through their own clients from Chat.peer. The tests then open ChatsActivity from
 * Home's button, from a match push or directly, and check the list order, what an item opens, that
 * a winked conversation is left out, and the message shown when the chat server cannot be reached.
 */
package com.multiplatform.cheshmak.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.ComTopic;
import co.tinode.tinodesdk.Tinode;
import co.tinode.tinodesdk.model.Drafty;
import co.tinode.tinodesdk.model.MsgServerData;

import com.google.firebase.messaging.RemoteMessage;
import com.multiplatform.cheshmak.Chat;
import com.multiplatform.cheshmak.HomeActivity2;
import com.multiplatform.cheshmak.Host;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.notification.FireBaseReceiveMessageService;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.chat.TinodeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import server.Server;

/** Job 30: the conversations list, from Home's chat button and from a match push. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    Server server;
    HomeActivity2 home;
    String anna;

    @Before
    public void start() throws Exception {
        // Reset both before and after each test, so chat state from one test does not carry into
        // the next.
        Chat.reset();
        server = Host.serve();
        home = Chat.signIn(server, "anna@example.com");
        anna = Chat.user(server, "anna@example.com").getString("chatid");
    }

    @After
    public void stop() {
        Chat.reset();
        server.stop();
    }

    @Test
    public void homeChatButtonListsConversationsNewestFirstAndOpensOne() throws Exception {
        Chat.await(Chat.peer(server, "ben@example.com").newTopic(anna, null).publish(Drafty.parse("Hi Anna")));
        // A short pause gives the second message a later time, which decides the newest-first
        // order checked below.
        Thread.sleep(5);
        Chat.await(Chat.peer(server, "elif@example.com").newTopic(anna, null).publish(Drafty.parse("Merhaba")));

        // Runs the main-looper work that is still queued before the chat button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.chat_btn).performClick();
        ChatsActivity chats = (ChatsActivity) Host.follow();
        ListView list = chats.findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        // ListView creates no row views until it is measured and laid out, and a 1000 by 2000 box
        // fits both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Elif", ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Ben", ((TextView) list.getChildAt(1).findViewById(R.id.title_tv)).getText().toString());

        // Position 1 is the older conversation, published first, so its first message must be "Hi
        // Anna".
        list.performItemClick(list.getChildAt(1), 1, 1);
        MessageActivity conversation = (MessageActivity) Host.follow();
        ListView messages = conversation.findViewById(R.id.listview);
        Host.waitFor(() -> messages.getAdapter().getCount() > 0);
        assertEquals("Hi Anna", ((MsgServerData) messages.getAdapter().getItem(0)).content.txt);
    }

    @Test
    public void matchPushOpensThatConversation() throws Exception {
        String ben = Chat.user(server, "ben@example.com").getString("chatid");
        // A type "1" payload carrying the peer's chat id, sent as the push's "message" data.
        JSONObject match = new JSONObject().put("type", "1").put("title", "It's a match").put("content", "Ben")
                .put("user_id", "1").put("chatid", ben);
        Robolectric.setupService(FireBaseReceiveMessageService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("message", match.toString()).build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification posted = Host.waitFor(() -> notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0));

        // Launches the intent saved in the notification's PendingIntent, as a tap would, and that
        // screen goes on to MessageActivity for the chat id.
        Host.launch(shadowOf(posted.contentIntent).getSavedIntent());
        MessageActivity conversation = (MessageActivity) Host.follow();
        assertEquals(ben, conversation.getIntent().getStringExtra("topic"));
        TextView title = conversation.findViewById(R.id.title_tv);
        Host.waitFor(() -> title.getText().toString().equals("Ben"));
    }

    @Test
    public void winkedConversationIsArchivedAndLeftOut() throws Exception {
        Chat.await(Chat.peer(server, "ben@example.com").newTopic(anna, null).publish(Drafty.parse("Hi Anna")));
        Chat.instantDialog(home, server, "chloe@example.com").findViewById(R.id.wink_iv).performClick();
        Tinode chloe = Chat.peer(server, "chloe@example.com");
        Host.waitFor(() -> Chat.texts(chloe, anna).contains("\uD83D\uDE09"));
        String chloeId = Chat.user(server, "chloe@example.com").getString("chatid");
        // The winked topic must be archived before the list opens, so the list has to leave it
        // out.
        Host.waitFor(() -> ((ComTopic) TinodeManager.getTinode().getTopic(chloeId)).isArchived());

        ChatsActivity chats = (ChatsActivity) Host.launch(new Intent(home, ChatsActivity.class));
        ListView list = chats.findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        // Only the conversation that has messages from the other peer remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Chat.user(server, "ben@example.com").getString("chatid"), ((Topic) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void unreachableChatServerSaysSo() {
        // The chat address is set to port 1 on the local host, and the screen must show
        // chats_not_connected with an empty list.
        AppConfig.setChatUrl(home, "http://127.0.0.1:1/chat");
        ChatsActivity chats = (ChatsActivity) Host.launch(new Intent(home, ChatsActivity.class));
        TextView empty = chats.findViewById(R.id.error_msg);
        Host.waitFor(() -> empty.getText().toString().equals(chats.getString(R.string.chats_not_connected)));
        assertEquals(0, ((ListView) chats.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
