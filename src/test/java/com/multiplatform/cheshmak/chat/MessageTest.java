/*
 * Drives the conversation screen MessageActivity under Robolectric against a server from
 * Host.serve, signed in as anna, while a second client from Chat.peer plays the other user. Each
 * test first has that client publish or change access, then opens the screen with open(). It polls
 * with Host.waitFor until the list adapter holds the expected number of rows, and reads their
 * texts through shown(). Chat.reset runs before each sign-in and again before the server is
 * stopped.
 */
package com.multiplatform.cheshmak.chat;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.tinode.tinodesdk.Tinode;
import co.tinode.tinodesdk.model.Drafty;
import co.tinode.tinodesdk.model.MsgServerData;

import com.multiplatform.cheshmak.Chat;
import com.multiplatform.cheshmak.HomeActivity2;
import com.multiplatform.cheshmak.Host;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.UserInfoActivity;
import com.multiplatform.helper.chat.ChatViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

/** Job 31: a conversation's messages, sending one, and an instant message from the user page. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Set in start() for each test and stopped in stop().
     */
    Server server;
    HomeActivity2 home;
    /**
     * Anna's chat id, read from the server's user record; the peers' newTopic calls name the
     * conversation by it, just as Anna opens hers by the peer's chat id.
     */
    String anna;

    @Before
    public void start() throws Exception {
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
    public void messagesInOrderAndTheSentOneReachesTheOtherSide() throws Exception {
        Tinode ben = Chat.peer(server, "ben@example.com");
        // Each publish is awaited before the next starts, so the server gets them in order; the
        // ordered assertion below depends on that.
        for (String text : new String[]{"one", "two", "three"})
            Chat.await(ben.newTopic(anna, null).publish(Drafty.parse(text)));
        MessageActivity screen = open(Chat.user(server, "ben@example.com").getString("chatid"));
        // Rows arrive after the screen opens, so asserting at once could see a list that is still
        // loading.
        Host.waitFor(() -> shown(screen).size() == 3);
        assertEquals(Arrays.asList("one", "two", "three"), shown(screen));
        assertEquals("Ben", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        // The typing indicator takes the subtitle's place, and gives it back when it clears.
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Calls ChatViewUtils directly on the toolbar rather than sending a typing event.
        ChatViewUtils.setTypingVisible(toolbar, true);
        assertEquals(View.GONE, toolbar.findViewById(R.id.subtitle_tv).getVisibility());
        ChatViewUtils.setTypingVisible(toolbar, false);
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.subtitle_tv).getVisibility());
        // Once typing clears, the indicator must be hidden as well as the subtitle shown.
        assertEquals(View.GONE, toolbar.findViewById(R.id.is_typing_tv).getVisibility());

        ((EditText) screen.findViewById(R.id.message_et)).setText("four");
        screen.findViewById(R.id.send_btn).performClick();
        // A fourth row shows that the sent text is listed; waiting is needed because the send is
        // not synchronous.
        Host.waitFor(() -> shown(screen).size() == 4);
        // The input is emptied after a send.
        assertEquals("", ((EditText) screen.findViewById(R.id.message_et)).getText().toString());
        // Reads the conversation from Ben's client, which shows the message reached the server and
        // the other side.
        assertEquals(Arrays.asList("one", "two", "three", "four"), Chat.texts(ben, anna));

        // What the other side writes while the conversation is open shows up at the next refresh.
        Chat.await(ben.newTopic(anna, null).publish(Drafty.parse("five")));
        Host.waitFor(() -> shown(screen).size() == 5);
        assertEquals("five", shown(screen).get(4));

        // The title's button opens Ben's page, known by his chat id only.
        screen.findViewById(R.id.toolbar_show_btn).performClick();
        // Host.follow gives the activity the click started; the cast throws ClassCastException if
        // another screen opened.
        UserInfoActivity page = (UserInfoActivity) Host.follow();
        TextView name = page.findViewById(R.id.name_tv);
        // The name is filled in later from the chat id alone, so it is polled for.
        Host.waitFor(() -> name.getText().toString().equals("Ben"));
    }

    @Test
    public void sendToWhoBlockedIsRefused() throws Exception {
        Tinode ben = Chat.peer(server, "ben@example.com");
        Chat.await(ben.newTopic(anna, null).publish(Drafty.parse("hi")));
        // Ben changes his access mode on the topic after the first message, so Anna's later send
        // must be refused.
        Chat.await(ben.newTopic(anna, null).updateMode(null, "-JP"));
        MessageActivity screen = open(Chat.user(server, "ben@example.com").getString("chatid"));
        Host.waitFor(() -> shown(screen).size() == 1);
        ((EditText) screen.findViewById(R.id.message_et)).setText("anyone?");
        screen.findViewById(R.id.send_btn).performClick();
        // Waits for any toast, then checks its exact text, which is the server's refusal.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        // Ben's side still holds only the first message, so nothing was delivered.
        assertEquals(Arrays.asList("hi"), Chat.texts(ben, anna));
    }

    @Test
    public void instantMessageFromTheUserPageShowsThere() throws Exception {
        String chloe = Chat.user(server, "chloe@example.com").getString("chatid");
        Dialog dialog = Chat.instantDialog(home, server, "chloe@example.com");
        ((EditText) dialog.findViewById(R.id.message_et)).setText("Hello Chloe");
        dialog.findViewById(R.id.send_btn).performClick();

        Tinode other = Chat.peer(server, "chloe@example.com");
        // Waits until Chloe's own client sees the text, which proves the dialog's send went
        // through the server.
        Host.waitFor(() -> Chat.texts(other, anna).contains("Hello Chloe"));
        MessageActivity screen = open(chloe);
        Host.waitFor(() -> shown(screen).size() == 1);
        assertEquals("Hello Chloe", shown(screen).get(0));
    }

    private MessageActivity open(String topic) {
        // Starts MessageActivity from home with the peer's chat id as the "topic" extra, and
        // returns the activity Host.launch created.
        return (MessageActivity) Host.launch(new Intent(home, MessageActivity.class).putExtra("topic", topic));
    }

    /**
     * Casts each adapter item to MsgServerData and takes content.txt; an empty adapter gives an
     * empty list.
     */
    private static List<String> shown(MessageActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((MsgServerData) list.getAdapter().getItem(i)).content.txt);
        return texts;
    }
}
