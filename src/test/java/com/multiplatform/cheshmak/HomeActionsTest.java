/*
 * Exercises HomeActivity2's actions on the current card: a like that completes a match and opens
 * its chat, the card opening UserInfoActivity for a result, winks up to their limit with the
 * rewarded retry, and an instant message. Each test opens home as user 1 with Ben on the card.
 * Outcomes are read back from the server's actions and winks tables and from the archived chat
 * topic that HomeHost fetches.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.HomeHost.actions;
import static com.multiplatform.cheshmak.HomeHost.card;
import static com.multiplatform.cheshmak.HomeHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.multiplatform.cheshmak.chat.MessageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Server;

/** Jobs 8 to 10: like and dislike, the match, the user's page from the card, wink and instant message. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
    Server server;
    HomeActivity2 home;

    @Before
    public void open() throws Exception {
        server = Host.serve();
        // card waits until loading ends and Ben's name is on the card, so each test starts from
        // the same candidate.
        home = card(HomeHost.open(server, "1"), "Ben");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLikeBackIsAMatchWhoseChatOpens() throws Exception {
        // Ben's stored like of user 1 makes this like a match, which opens the match dialog.
        home.findViewById(R.id.like_btn).performClick();
        Dialog match = Host.waitFor(ShadowDialog::getLatestDialog);
        assertTrue(match.isShowing());
        assertEquals("You and Ben like each other", ((TextView) match.findViewById(R.id.name_tv)).getText().toString());
        // The test builds and runs the runnable itself on the dialog's decor view, then waits for
        // title_container to be gone.
        new CollapseTitleRunnable(home, match.getWindow().getDecorView()).run(); // the title shrinks, then is hidden
        Host.waitFor(() -> match.findViewById(R.id.title_container).getVisibility() == View.GONE);
        match.findViewById(R.id.chat_btn).performClick();
        Activity chat = Host.follow();
        assertEquals(MessageActivity.class, chat.getClass());
        assertEquals(HomeHost.user("2").getString("chatid"), chat.getIntent().getStringExtra("topic"));

        card(home, "Chloe").findViewById(R.id.like_btn).performClick(); // Chloe has not liked Anna
        card(home, "Elif").findViewById(R.id.dislike_btn).performClick();
        Host.waitFor(() -> actions().contains("1>5:2"));
        // Each entry reads from>to:type. The seeded rows are followed by the like 1>2:1, the pair
        // 1>2:5 and 2>1:5 written for the match in both directions, then the like of Chloe and the
        // dislike of Elif.
        assertEquals("2>1:1 5>1:1 1>4:1 1>2:1 1>2:5 2>1:5 1>3:1 1>5:2", actions());
        // No second match dialog appeared, because Chloe's like did not match.
        assertEquals(match, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCardOpensTheUserPageAndAnActionThereMovesOn() throws Exception {
        home.findViewById(R.id.clickview).performClick();
        // The request is captured before home is paused and stopped, as leaving it would, so the
        // page's result can be delivered back to it.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        HomeHost.controller.pause().stop();
        Activity page = Host.follow();
        assertEquals(UserInfoActivity.class, page.getClass());
        Host.waitFor(() -> !((UserInfoActivity) page).loadingUser); // the buttons act once the user is loaded
        page.findViewById(R.id.like_btn).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog()); // the match
        page.onBackPressed(); // matched there: the page answers OK
        HomeHost.controller.restart();
        // The result is delivered between restart and resume, in the order the platform uses when
        // returning to an activity.
        shadowOf(home).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        HomeHost.controller.resume();
        card(home, "Chloe");
        // The only new rows are the like and the match pair written from the page.
        assertEquals("2>1:1 5>1:1 1>4:1 1>2:1 1>2:5 2>1:5", actions()); // Home sends no dislike of its own
    }

    @Test
    public void aWinkGoesToTheChatThenTheLimitOffersTheRewardedRetry() throws Exception {
        home.findViewById(R.id.instant_btn).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.wink_iv).performClick();
        Host.waitFor(() -> !first.isShowing());
        // The first wink is stored as a send_wink row from user 1 to user 2.
        assertEquals("1>2 send_wink", wink(0));
        JSONObject topic = Host.waitFor(() -> HomeHost.archivedChat("1", "2"));
        // The archived topic's first message text is the fixed content of a wink.
        assertEquals("\uD83D\uDE09", topic.getJSONArray("data").getJSONObject(0).getJSONObject("content").getString("txt"));
        home.findViewById(R.id.instant_btn).performClick(); // once a person
        assertEquals(home.getString(R.string.you_have_sent_instant_message), text(home, R.id.error_msg));

        // After one wink, the wink on the next card hits the limit. It shows a toast and a
        // non-zero HH:MM:SS countdown, queues the notificationWork reminder and hides wink_cnt.
        card(home, "Ben").findViewById(R.id.dislike_btn).performClick();
        card(home, "Chloe").findViewById(R.id.instant_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wink_iv).performClick();
        Host.waitFor(() -> dialog.findViewById(R.id.wink_countdown).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.you_cant_send_wink_at_this_time), ShadowToast.getTextOfLatestToast());
        String countdown = ((TextView) dialog.findViewById(R.id.wink_countdown)).getText().toString();
        assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d:\\d\\d") && !countdown.equals("00:00:00"));
        List<WorkInfo> reminder = WorkManager.getInstance(home).getWorkInfosByTag("notificationWork").get();
        assertEquals(WorkInfo.State.ENQUEUED, reminder.get(0).getState());
        assertEquals(View.GONE, dialog.findViewById(R.id.wink_cnt).getVisibility());

        // Raising wink_limit lets the rewarded retry through, storing a second wink from user 1 to
        // user 3.
        server.settings().put("wink_limit", "2"); // the wait is over
        dialog.findViewById(R.id.reward_wink_btn).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertEquals("1>3 send_wink", wink(1));
    }

    @Test
    public void anInstantMessageGoesToTheChat() throws Exception {
        home.findViewById(R.id.instant_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_et)).setText(" Hi ");
        // " Hi " is refused as too short before anything is sent.
        dialog.findViewById(R.id.send_btn).performClick();
        assertEquals(home.getString(R.string.message_is_too_short), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.message_et)).setText("Hello Ben");
        dialog.findViewById(R.id.send_btn).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertEquals("1>2 send_instant_msg", wink(0));
        JSONObject topic = Host.waitFor(() -> HomeHost.archivedChat("1", "2"));
        assertEquals("Hello Ben", topic.getJSONArray("data").getJSONObject(0).getJSONObject("content").getString("txt"));
        // After a send, the draft kept under draft_instant2 is emptied rather than removed.
        assertEquals("", home.getSharedPreferences("init", 0).getString("draft_instant2", null));
    }

    /**
     * Renders row i of the winks table as "from>to kind".
     */
    private String wink(int i) throws Exception {
        JSONObject w = server.table("winks").getJSONObject(i);
        return w.getString("user_id") + ">" + w.getString("second_user_id") + " " + w.getString("kind");
    }
}
