/*
 * Robolectric tests that open UserInfoActivity for a user id, as a list row would, with a server
 * signed in through SignedInUser.serve. They check the page's fields and what each button leaves
 * in the server's tables, the preferences and the chat. open() passes a JSON user holding only the
 * ids and waits for loadingUser to clear; other steps wait on the page's matched and
 * sendInProgress flags, on dialogs or on started intents. The Geocoder shadow answers every
 * position with country code DE. Around each test the FileProvider root cache is cleared and
 * external storage is set, so that sharing a photo yields a content URI.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.model.UserObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.ComTopic;
import server.Server;

/** Jobs 17-19: the user page, its actions, winks and instant messages, and a match's chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UserInfoTest.GermanGeocoder.class)
public class UserInfoTest {
    /**
     * Started in signIn and stopped in stop, once per test.
     */
    Server server;
    Application app = RuntimeEnvironment.getApplication();

    /** The device's geocoder (a host service): every position here lies in Germany. */
    @Implements(Geocoder.class)
    public static class GermanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Only the country code is set, and the page is expected to show it as "Germany" in
            // the living-in line.
            Address address = new Address(Locale.ENGLISH);
            address.setCountryCode("DE");
            return List.of(address);
        }
    }

    @Before
    public void signIn() throws Exception {
        // As on a device, the app's external files lie under the external storage root, and the
        // file provider reads its roots afresh in each process (here: each test).
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        // Three levels above the external files directory becomes the storage root. Clearing the
        // cache makes FileProvider rebuild its roots from that directory.
        forgetFileRoots();
        server = SignedInUser.serve("anna@example.com");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        forgetFileRoots();
    }

    static void forgetFileRoots() throws Exception {
        // FileProvider keeps parsed roots in a private static map named sCache, so it is emptied
        // here by reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The user page of user id, opened as a list row opens it. */
    UserInfoActivity open(String id) {
        // Only the two id fields are filled, so everything the page shows must come from the
        // server's reply.
        UserObject user = new UserObject();
        user.id = user.user_id = id;
        UserInfoActivity page = (UserInfoActivity) Host.launch(new Intent(app, UserInfoActivity.class)
                .putExtra("data", new Gson().toJson(user)));
        Host.waitFor(() -> !page.loadingUser);
        return page;
    }

    static String text(UserInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static int shown(UserInfoActivity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void theUserIsShownAndRefreshed() throws Exception {
        UserInfoActivity page = open("5");
        assertEquals("Elif", text(page, R.id.name_tv));
        assertEquals("Reading", text(page, R.id.status_tv));
        assertTrue(text(page, R.id.info_tv).endsWith(page.getString(R.string.height) + " : 170"));
        // Matched as a pattern: the two interest labels joined by a comma, a newline, any text,
        // then " , 29".
        assertTrue(text(page, R.id.gender_tv).matches(page.getString(R.string.chat) + "," + page.getString(R.string.friendship) + "\n.+ , 29"));
        assertEquals(page.getString(R.string.ethnic_origin) + " Turkey", text(page, R.id.country_tv));
        assertEquals(page.getString(R.string.living_in) + " : Germany", text(page, R.id.country_tv2));
        assertEquals(View.VISIBLE, shown(page, R.id.flag_cnt2));
        assertEquals(View.VISIBLE, shown(page, R.id.verify_cnt));
        assertEquals(View.GONE, shown(page, R.id.image2));

        // The user is deleted on the server, and a pull from the top reloads the page. The page
        // must then show the deletion message and hide the data container.
        SignedInUser.post("delete_user", "user_id", "5");
        SignedInUser.pull(page.swipyRefreshLayout, SwipyRefreshLayoutDirection.TOP);
        Host.waitFor(() -> !page.loadingUser);
        assertEquals("This account has been deleted.", page.errorTextView.getText().toString());
        assertEquals(View.GONE, shown(page, R.id.data_container));
    }

    @Test
    public void aTapOnTheMainImageOfAUserWithoutPhotosChangesNothing() throws Exception {
        // A freshly registered user has no photos; their id is taken from the register reply.
        String gina = SignedInUser.post("register", "email", "gina@example.com", "name", "Gina", "age", "30", "gender", "2")
                .getJSONObject("user").getString("id");
        UserInfoActivity page = open(gina);
        assertEquals("Gina", text(page, R.id.name_tv));
        page.findViewById(R.id.main_image).performClick();
        assertEquals(View.GONE, shown(page, R.id.image1));
    }

    @Test
    public void likingWhoLikedMeIsAMatchWhoseChatOpens() throws Exception {
        JSONObject ben = server.table("users").getJSONObject(1);
        UserInfoActivity page = open("2");
        page.findViewById(R.id.like_btn).performClick();
        Host.waitFor(() -> page.matched);
        // The product is 1 only when each direction holds exactly one action "5" row: the earlier
        // one from user 2 to 1, and the one this like adds from 1 to 2.
        assertEquals(1, SignedInUser.actions("1", "2", "5") * SignedInUser.actions("2", "1", "5"));
        Dialog match = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) match.findViewById(R.id.name_tv)).getText().toString().contains("Ben"));

        match.findViewById(R.id.chat_btn).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The match dialog's chat button opens the conversation whose "topic" extra is the other
        // user's chat id.
        assertEquals(ben.getString("chatid"), chat.getStringExtra("topic"));
        Activity conversation = Host.launch(chat);
        Host.waitFor(() -> ((TextView) conversation.findViewById(R.id.title_tv)).getText().toString().equals("Ben"));
        page.onBackPressed();
        // Leaving the page after a match returns a result with "match" set to true.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("match", false));

        // Back on a matched user's page, the message button opens the same conversation.
        UserInfoActivity again = open("2");
        again.findViewById(R.id.instant_btn).performClick();
        assertEquals(ben.getString("chatid"), shadowOf(again).getNextStartedActivity().getStringExtra("topic"));
    }

    @Test
    public void favouriteUnfavouriteDislikeAndReportReachTheServer() throws Exception {
        UserInfoActivity page = open("3");
        SharedPreferences prefs = page.preferences;
        page.findViewById(R.id.favorite_cnt).performClick();
        // The first tap adds the id, wrapped as "*3*", to the "favorite" preference and records
        // one action "6". The second tap removes both, leaving a count of 0.
        Host.waitFor(() -> prefs.getString("favorite", "").contains("*3*"));
        assertEquals(1, SignedInUser.actions("1", "3", "6"));
        page.findViewById(R.id.favorite_cnt).performClick();
        Host.waitFor(() -> !prefs.getString("favorite", "").contains("*3*"));
        assertEquals(0, SignedInUser.actions("1", "3", "6"));
        page.findViewById(R.id.dislike_btn).performClick();
        // A dislike sets "liked_or_disliked" plus the id and records one action "2".
        Host.waitFor(() -> prefs.getBoolean("liked_or_disliked3", false));
        assertEquals(1, SignedInUser.actions("1", "3", "2"));

        page.findViewById(R.id.report_btn).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Position 1 of the reasons list is chosen. The report row must then read user 3 with the
        // title "Inappropriate photos", and the page finishes with a "report" result.
        reasons.performItemClick(null, 1, 1);
        Host.waitFor(page::isFinishing);
        JSONObject report = server.table("reports").getJSONObject(0);
        assertEquals("3 Inappropriate photos", report.getString("second_user_id") + " " + report.getString("title"));
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("report", false));
    }

    @Test
    public void shareSendsThePhotoThroughTheFileProvider() throws Exception {
        UserInfoActivity page = open("5");
        SignedInUser.pull(page.swipyRefreshLayout, SwipyRefreshLayoutDirection.TOP);
        Host.waitFor(() -> !page.loadingUser);
        Intent share = share(page);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the name and a newline and contains the name only once. A second
        // share must produce the same text, so repeated shares do not add to it.
        assertTrue(text.startsWith("Elif\n") && text.indexOf("Elif") == text.lastIndexOf("Elif"));
        assertEquals(text, share(page).getStringExtra(Intent.EXTRA_TEXT));
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", share.getType());
        // The photo must be served through the app's FileProvider authority from user_temp.jpg in
        // the app directory, and the file written there must be 64 pixels wide.
        assertEquals("com.multiplatform.cheshmak.com.multiplatform.cheshmak", photo.getAuthority());
        assertTrue(photo.getPath().endsWith("/MultiPlatform/user_temp.jpg"));
        assertEquals(64, BitmapFactory.decodeFile(AppHelper.getAppDirectory(app) + "/user_temp.jpg").getWidth());
    }

    static Intent share(UserInfoActivity page) {
        // The click starts a chooser, and the share intent itself travels inside it as
        // EXTRA_INTENT.
        page.findViewById(R.id.share_btn).performClick();
        Intent chooser = Host.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aWinkAndAnInstantMessageReachTheChat() throws Exception {
        JSONArray users = server.table("users");
        String anna = users.getJSONObject(0).getString("chatid");
        UserInfoActivity page = open("3");
        page.findViewById(R.id.instant_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wink_iv).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        // The wink is read from the winked user's side of the conversation as its only message.
        assertEquals(List.of("\uD83D\uDE09"), sent(users.getJSONObject(2), anna));
        Topic topic = TinodeManager.getTinode().getTopic(users.getJSONObject(2).getString("chatid"));
        // After a wink, the signed-in chat client archives that topic.
        Host.waitFor(() -> ((ComTopic) topic).isArchived());

        UserInfoActivity elif = open("5");
        elif.findViewById(R.id.instant_btn).performClick();
        Dialog instant = ShadowDialog.getLatestDialog();
        ((EditText) instant.findViewById(R.id.message_et)).setText("Hi");
        instant.findViewById(R.id.send_btn).performClick();
        // "Hi" is refused as too short and the dialog stays open, so the longer text below is sent
        // through the same dialog.
        assertEquals(elif.getString(R.string.message_is_too_short), ShadowToast.getTextOfLatestToast());
        ((EditText) instant.findViewById(R.id.message_et)).setText("Hello Elif");
        instant.findViewById(R.id.send_btn).performClick();
        Host.waitFor(() -> !instant.isShowing());
        assertEquals(List.of("Hello Elif"), sent(users.getJSONObject(4), anna));
        // The wink and the instant message each add a winks row, giving two.
        assertEquals(2, server.table("winks").length());
    }

    @Test
    public void pastTheLimitAWinkWaitsOrGoesAfterARewardedAd() throws Exception {
        JSONArray users = server.table("users");
        // A wink sent beforehand through the server reaches the limit, so the wink from the page
        // is refused.
        SignedInUser.post("send_wink", "user_id", "1", "second_user_id", "3");
        UserInfoActivity page = open("4");
        page.findViewById(R.id.instant_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wink_iv).performClick();
        Host.waitFor(() -> !page.sendInProgress);
        assertEquals(page.getString(R.string.you_cant_send_wink_at_this_time), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wink_countdown).getVisibility());
        // The countdown is shown and the table still holds only the earlier row.
        assertEquals(1, server.table("winks").length());

        // After the rewarded-ad button the wink goes anyway: one message reaches the chat and
        // "*4*" is added to wink_instant_user_ids.
        dialog.findViewById(R.id.reward_wink_btn).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        JSONObject dario = users.getJSONObject(3);
        String anna = users.getJSONObject(0).getString("chatid");
        Host.waitFor(() -> SignedInUser.messages(dario, anna).size() == 1);
        assertTrue(page.preferences.getString("wink_instant_user_ids", "").contains("*4*"));
    }

    /** The conversation once the chat client's publish has reached the chat server. */
    private static List<String> sent(JSONObject user, String with) {
        return Host.waitFor(() -> {
            List<String> texts = SignedInUser.messages(user, with);
            // null keeps the wait going until at least one message has arrived.
            return texts.isEmpty() ? null : texts;
        });
    }
}
