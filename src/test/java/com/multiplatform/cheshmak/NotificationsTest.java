/*
 * Tests the notification list and the notification detail screen, using the server, context and
 * helpers that SignedIn provides. The list is paged by pulls on its swipe layout: a negative pull
 * loads the next page and a positive one reloads the first. A push reloads the open list. The
 * detail screen gets only an id in its "data" extra, loads the rest from the server, and shows
 * video only for a notification that has a video link. The last test leaves the detail screen
 * while its load is still running.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.multiplatform.model.NotificationObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 22 and 23: the notification list and one notification. */
public class NotificationsTest extends SignedIn {

    private static String title(ListView list, int i) {
        // The adapter's item at position i, read as a NotificationObject.
        return ((NotificationObject) list.getAdapter().getItem(i)).title;
    }

    @Test
    public void listPagesRefreshesOnPushAndOpensTheDetail() throws Exception {
        // With two rows per page, the first page shows two rows and the next page adds one.
        server.settings().put("page_size", "2");
        NotificationListActivity screen = open(NotificationListActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        ViewGroup layout = screen.findViewById(R.id.swipyrefreshlayout);
        Host.waitFor(() -> list.getCount() == 2);
        assertEquals("Safety tips", title(list, 0));
        assertEquals("Spring meetup", title(list, 1));

        // A pull of -600 asks for the next page, and the list grows from 2 to 3 rows.
        pull(layout, -600);
        Host.waitFor(() -> list.getCount() == 3);
        assertEquals("Welcome", title(list, 2));
        // Past the end: nothing more, and no error.
        pull(layout, -600);
        // Waits for the refresh to end, since the row count alone cannot show that the extra pull
        // has finished.
        Host.waitFor(() -> !screen.refreshLayout.isRefreshing());
        assertEquals(3, list.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.error_msg).getVisibility());
        // A pull of +600 reloads from the first page, which leaves two rows again.
        pull(layout, 600);
        Host.waitFor(() -> list.getCount() == 2);

        // A notification push reloads the open list from its first page.
        pull(layout, -600);
        Host.waitFor(() -> list.getCount() == 3);
        // Uses row 0 of the notifications table as the pushed payload; the list drops back from 3
        // rows to the 2 of its first page.
        push(server.table("notifications").getJSONObject(0).toString());
        Host.waitFor(() -> list.getCount() == 2);

        // Row 1 after the reload is "Spring meetup", the title the detail screen must show.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        NotificationActivity detail = (NotificationActivity) Host.launch(open);
        Host.waitFor(() -> detail.findViewById(R.id.media_cnt).getVisibility() == View.VISIBLE);
        assertEquals("Spring meetup", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        // This notification has media but no video, so the player view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.video_view).getVisibility());
    }

    /** Opens one notification as a push does: only its id in "data". */
    private NotificationActivity detail(String id) {
        return (NotificationActivity) Host.launch(detailIntent(id));
    }

    /**
     * Only the id is set on the NotificationObject; Gson writes it as JSON into the "data" extra.
     */
    private Intent detailIntent(String id) {
        NotificationObject n = new NotificationObject();
        n.id = id;
        return new Intent(context, NotificationActivity.class).putExtra("data", new Gson().toJson(n));
    }

    @Test
    public void detailLoadsTextAndPlaysItsVideoOnRequest() throws Exception {
        // Row 3 has a video_link, which the player must load.
        JSONObject film = server.table("notifications").getJSONObject(3);
        NotificationActivity screen = detail(film.getString("id"));
        Host.waitFor(() -> ((TextView) screen.findViewById(R.id.title_tv)).getText().toString().equals("Our film"));
        assertEquals(film.getString("content"), ((TextView) screen.findViewById(R.id.content_tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_cnt).getVisibility());
        PlayerView video = screen.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        Player player = video.getPlayer();
        assertEquals(Uri.parse(film.getString("video_link")), player.getCurrentMediaItem().playbackProperties.uri);
        // The video is prepared but does not start on its own.
        assertFalse(player.getPlayWhenReady());

        // An id the server does not know: an error, the media stays hidden.
        NotificationActivity unknown = detail("99");
        // An unknown id must produce the programm_error message.
        waitForMessage(unknown, R.string.programm_error);
        assertEquals(View.GONE, unknown.findViewById(R.id.media_cnt).getVisibility());
    }

    @Test
    public void aDetailLeftBeforeItsReloadEndsIsLeftInPeace() throws Exception {
        ActivityController<NotificationActivity> screen;
        // Building, setting up and destroying the activity all happen while this thread holds the
        // server object's lock, so the load started by setup is still running when destroy runs.
        synchronized (server) { // the user leaves while the server has not answered yet
            screen = Robolectric.buildActivity(NotificationActivity.class,
                    detailIntent(server.table("notifications").getJSONObject(3).getString("id"))).setup();
            screen.pause().stop().destroy();
        }
        NotificationActivity detail = screen.get();
        // Passes once loading ends on the destroyed screen without throwing.
        Host.waitFor(() -> !detail.loading);
    }
}
