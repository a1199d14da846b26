/*
 * Drives ExploreListActivity under Robolectric against a local test server, checking each explore
 * tab's rows, paging and refresh, the empty and error views, the rewarded undo of a dislike,
 * blocking from a chat and unblocking, and the native-ad rows. Each test signs in before it runs
 * and stops the server after it. Actions posted through SignedInUser before the screen opens
 * decide what each tab lists. Tests chain the open, tab and pull helpers, which each wait for the
 * screen's loading flag to clear, with names, which reads the adapter's first names.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.multiplatform.cheshmak.chat.MessageActivity;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.model.UserObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.tinode.tinodesdk.Topic;
import server.Server;

/** Jobs 13-15: the explore tabs, undo of a dislike, block from a conversation and unblock, and the native-ad rows. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Assigned anew by signIn before every test and stopped by stop after it.
     */
    Server server;

    @Before
    public void signIn() throws Exception {
        server = SignedInUser.serve("anna@example.com");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Kept as a field so a test can drive the lifecycle later, as the undo test does with pause
     * and resume to force a reload.
     */
    ActivityController<ExploreListActivity> screen;

    /**
     * setup() creates, starts and resumes the activity. The wait on the loading flag keeps
     * assertions from reading the adapter before the first load is done.
     */
    ExploreListActivity open(Intent intent) {
        screen = Robolectric.buildActivity(ExploreListActivity.class, intent).setup();
        ExploreListActivity explore = screen.get();
        Host.waitFor(() -> !explore.loading);
        return explore;
    }

    static Intent explore() {
        return new Intent(RuntimeEnvironment.getApplication(), ExploreListActivity.class);
    }

    /**
     * Reads the adapter's data rather than the laid-out views, so it also reports rows that are
     * off screen.
     */
    static List<String> names(ExploreListActivity explore) {
        List<String> names = new ArrayList<>();
        for (UserObject user : explore.adapter.users)
            names.add(user.first_name);
        return names;
    }

    /**
     * Selecting a tab starts that tab's load, and the wait lets callers chain names(tab(explore,
     * i)) and read the finished rows.
     */
    static ExploreListActivity tab(ExploreListActivity explore, int index) {
        explore.tabLayout.getTabAt(index).select();
        Host.waitFor(() -> !explore.loading);
        return explore;
    }

    /**
     * A TOP swipe refreshes the tab from its start and a BOTTOM swipe asks for the next page, as
     * the paging test shows.
     */
    static void pull(ExploreListActivity explore, boolean fromTop) throws Exception {
        SignedInUser.pull(explore.swipeRefresh, fromTop ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTTOM);
        Host.waitFor(() -> !explore.loading);
    }

    @Test
    public void tabsListTheStoredActionsAndARowOpensTheUser() throws Exception {
        // Two actions stored for user 1 before the screen opens; which tab lists each person
        // follows from its action_id.
        SignedInUser.post("set_action", "user_id", "1", "second_user_id", "6", "action_id", "6");
        SignedInUser.post("set_action", "user_id", "1", "second_user_id", "2", "action_id", "1");
        ExploreListActivity explore = open(explore());
        assertEquals(List.of("Ben", "Dario"), names(explore));
        ListView list = explore.listView;
        // The second visible row shows the second adapter entry, so the list is bound in adapter
        // order.
        assertEquals("Dario", ((TextView) list.getChildAt(1).findViewById(R.id.item1_tv)).getText());

        assertEquals(List.of(), names(tab(explore, 1)));
        // An empty tab shows the empty animation, and the next tab that has rows hides it again.
        assertEquals(View.VISIBLE, explore.emptyAnimation.getVisibility());
        assertEquals(List.of("Elif"), names(tab(explore, 2)));
        assertEquals(View.GONE, explore.emptyAnimation.getVisibility());
        assertEquals(List.of("Frank"), names(tab(explore, 4)));

        tab(explore, 2);
        // A row in tab 2 starts its page with show_btn set, while a row in tab 3 passes the user's
        // JSON in data and sets matched_user.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(shadowOf(explore).getNextStartedActivity().getBooleanExtra("show_btn", false));
        assertEquals(List.of("Ben"), names(tab(explore, 3)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(explore).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", new JSONObject(opened.getStringExtra("data")).getString("user_id"));
        assertTrue(opened.getBooleanExtra("matched_user", false));
    }

    @Test
    public void aTabFromTheIntentLoadsOnceThenPagesAndRefreshes() throws Exception {
        // With one row per page, the first load shows Elif, a bottom pull appends Ben, and a
        // second bottom pull adds nothing because the tab has only two. A top pull then reloads
        // the first page of one.
        server.settings().put("page_size", "1");
        // from_notification makes the screen open on tab index 2 instead of the first tab.
        ExploreListActivity explore = open(explore().putExtra("from_notification", true));
        assertEquals(2, explore.tabLayout.getSelectedTabPosition());
        assertEquals(List.of("Elif"), names(explore));

        pull(explore, false);
        assertEquals(List.of("Elif", "Ben"), names(explore));
        pull(explore, false);
        assertEquals(List.of("Elif", "Ben"), names(explore));
        pull(explore, true);
        assertEquals(List.of("Elif"), names(explore));
    }

    @Test
    public void aTabLeftAndReturnedToWhileItLoadsListsItsRowsOnce() throws Exception {
        ExploreListActivity explore;
        // Both selections happen while replies are held, so the tab-2 reply and the tab-0 reply
        // arrive after the user is back on tab 0. The asserts check that the stale tab-2 rows do
        // not land in tab 0 and that tab 0 is not listed twice.
        synchronized (server) { // the server holds its replies while the user leaves the tab and comes back
            screen = Robolectric.buildActivity(ExploreListActivity.class, explore()).setup();
            explore = screen.get();
            explore.tabLayout.getTabAt(2).select();
            explore.tabLayout.getTabAt(0).select();
        }
        Host.waitFor(() -> !explore.loading);
        Thread.sleep(500); // any other reply comes in
        Host.waitFor(() -> !explore.loading);
        assertEquals(List.of("Dario"), names(explore));
        // Going back to tab 2 afterwards still lists both of its rows.
        assertEquals(List.of("Elif", "Ben"), names(tab(explore, 2)));
    }

    @Test
    public void aRefusedLoadShowsTheEmptyViewAndAFailedOneItsError() throws Exception {
        // With user 1 deleted on the server, the load is refused, and the screen shows the empty
        // view rather than an error.
        SignedInUser.post("delete_user", "user_id", "1");
        ExploreListActivity explore = open(explore());
        assertEquals(View.VISIBLE, explore.emptyAnimation.getVisibility());
        // With the server stopped, the next tab load fails at the connection and shows
        // connection_error in errorText.
        server.stop();
        tab(explore, 1);
        assertEquals(View.VISIBLE, explore.errorText.getVisibility());
        assertEquals(explore.getString(R.string.connection_error), explore.errorText.getText().toString());
    }

    @Test
    public void aDislikeIsUndoneAfterTheRewardedAd() throws Exception {
        // Action 2 is the dislike that this test undoes, stored for users 6 and 3, which tab 1
        // lists.
        SignedInUser.post("set_action", "user_id", "1", "second_user_id", "6", "action_id", "2");
        SignedInUser.post("set_action", "user_id", "1", "second_user_id", "3", "action_id", "2");
        ExploreListActivity explore = tab(open(explore()), 1);
        assertEquals(List.of("Chloe", "Frank"), names(explore));
        // The row's undo button opens a dialog whose own undo button starts the rewarded flow. The
        // activity started after it carries user 3's JSON, and the server then holds no dislike
        // from 1 to 3.
        explore.listView.getChildAt(0).findViewById(R.id.undo_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.undo_btn).performClick();

        Intent opened = Host.waitFor(() -> shadowOf(explore).getNextStartedActivity());
        assertEquals("3", new JSONObject(opened.getStringExtra("data")).getString("id"));
        assertEquals(0, SignedInUser.actions("1", "3", "2"));
        // Pausing and resuming reloads the tab, so the undone row drops out.
        screen.pause().resume();
        Host.waitFor(() -> !explore.loading);
        assertEquals(List.of("Frank"), names(explore));

        // Undone meanwhile elsewhere: the server refuses and the row stays.
        SignedInUser.post("undo_dislike", "user_id", "1", "second_user_id", "6");
        // The remaining row is user 6, whose dislike was already removed by a direct post. The
        // server refuses, a programm_error toast appears and no activity starts.
        explore.listView.getChildAt(0).findViewById(R.id.undo_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.undo_btn).performClick();
        Host.waitFor(() -> explore.getString(R.string.programm_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(explore).getNextStartedActivity());
    }

    @Test
    public void blockInTheConversationThenUnblockFromTheBlockTab() throws Exception {
        // The chat topic id of the second row in the users table, which is the conversation opened
        // here.
        String ben = server.table("users").getJSONObject(1).getString("chatid");
        // Anna blocks Ben from their conversation's menu, which leaves the conversation.
        Activity chat = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("topic", ben));
        // Waits until the chat client holds the topic as a joiner, so that leaving it after the
        // block can be seen on the same Topic object.
        Topic topic = Host.waitFor(() -> {
            Topic joined = TinodeManager.getTinode().getTopic(ben);
            return joined != null && joined.isJoiner() ? joined : null;
        });
        // Confirming the block finishes the chat, leaves the topic and stores action 4 from user 1
        // to user 2.
        shadowOf(chat).clickMenuItem(R.id.menu_block);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Host.waitFor(chat::isFinishing);
        assertFalse(topic.isJoiner());
        assertEquals(1, SignedInUser.actions("1", "2", "4"));

        ExploreListActivity explore = open(explore());
        // Tab 5 lists the blocked user, and clicking the row then confirming unblocks them.
        assertEquals(List.of("Ben"), names(tab(explore, 5)));
        explore.listView.performItemClick(explore.listView.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The chat server's reply gives Anna's mode in the conversation: joined again.
        Host.waitFor(() -> topic.isJoiner() && !explore.blocking && !explore.loading);
        // After the unblock, the tab is empty and the block action is gone from the server.
        assertEquals(List.of(), names(explore));
        assertEquals(0, SignedInUser.actions("1", "2", "4"));
    }

    @Test
    public void everyFifthRowCarriesANativeAd() throws Exception {
        // A seventh user plus likes from user 1 to ids 2 through 7 give six rows.
        SignedInUser.post("register", "email", "gina@example.com", "name", "Gina", "age", "30", "gender", "2");
        for (int id = 2; id <= 7; id++)
            SignedInUser.post("set_action", "user_id", "1", "second_user_id", "" + id, "action_id", "1");
        ExploreListActivity explore = open(explore());
        // Waits for five native ads to load, since the rows only show ads that have arrived.
        Host.waitFor(() -> explore.adsLoader.nativeAds.size() == 5);
        assertEquals(6, explore.adapter.users.size());
        // Builds each row view straight from the adapter. Only index 5, the sixth row, shows its
        // ad container.
        for (int row = 0; row < 6; row++) {
            View view = explore.adapter.getView(row, null, explore.listView);
            assertEquals(row == 5 ? View.VISIBLE : View.GONE, view.findViewById(R.id.ads_view).getVisibility());
        }

        // commit() writes synchronously, so the screen opened next already reads admob as false,
        // loads no ads, and hides the container at row 5.
        explore.getSharedPreferences("init", 0).edit().putBoolean("admob", false).commit();
        ExploreListActivity noAds = open(explore());
        assertEquals(0, noAds.adsLoader.nativeAds.size());
        assertEquals(View.GONE, noAds.adapter.getView(5, null, noAds.listView).findViewById(R.id.ads_view).getVisibility());
    }
}
