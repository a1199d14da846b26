/*
 * Checks how HomeActivity2 shows candidate cards: the first card's age, distance, badges and tip,
 * moving through a two-card page into the next page, preloading pictures of later candidates, and
 * the connection error with its retry after the server restarts on the same port. Each test opens
 * home through HomeHost as a seeded user and waits on card for a given name.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.HomeHost.card;
import static com.multiplatform.cheshmak.HomeHost.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import com.multiplatform.helper.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import server.Server;

/** Job 7: the candidate cards of home_page, their details, the next page and the retry. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    Server server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void cardsShowTheCandidatesThenTheNextPage() throws Exception {
        server = Host.serve();
        // Two cards per page means the second dislike reaches the page's end.
        server.settings().put("page_size", "2");
        HomeActivity2 home = card(HomeHost.open(server, "1"), "Ben");
        // The age line is a separator followed by the age, giving " , 31".
        assertEquals(" , 31", text(home, R.id.age_tv));
        assertEquals("2.9 km away", text(home, R.id.distance_tv));
        assertEquals(View.GONE, home.findViewById(R.id.verify_cnt).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.flag_cnt).getVisibility());
        // Ben liked Anna: the tip says so
        assertEquals(View.VISIBLE, home.findViewById(R.id.tooltip_cnt).getVisibility());
        assertEquals("Ben likes you. Like back to match!", text(home, R.id.tooltip_tv));

        home.findViewById(R.id.dislike_btn).performClick();
        card(home, "Chloe");
        assertEquals(View.VISIBLE, home.findViewById(R.id.verify_cnt).getVisibility());
        // The tip stays laid out but invisible for a candidate who has not liked the user.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tooltip_cnt).getVisibility());

        // the end of the first page (Ben, Chloe) loads the page after Chloe
        home.findViewById(R.id.dislike_btn).performClick();
        card(home, "Elif");
    }

    @Test
    public void thePagePreloadsThePicturesBeyondTheCards() throws Exception {
        server = Host.serve();
        HomeActivity2 home = card(HomeHost.open(server, "6"), "Anna"); // Frank has five candidates
        // Waits for the first preload slot to receive a picture.
        Host.waitFor(() -> ((ImageView) home.findViewById(R.id.pre_load_image1)).getDrawable() != null);
    }

    @Test
    public void aConnectionErrorOffersTheRetry() throws Exception {
        server = Host.serve();
        // The port is read before stopping, so the restarted server listens at the address
        // AppConfig.baseUrl already points to.
        int port = URI.create(AppConfig.baseUrl).getPort();
        server.stop();
        HomeActivity2 home = HomeHost.open(server, "1", false); // Splash had no location fix
        Host.waitFor(() -> home.findViewById(R.id.error_msg).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.connection_error), text(home, R.id.error_msg));

        server = Server.start(port);
        // Tapping the error message retries the load, and the card then hides the error.
        home.findViewById(R.id.error_msg).performClick();
        card(home, "Ben");
        assertEquals(View.GONE, home.findViewById(R.id.error_msg).getVisibility());
        assertEquals("2.9 km away", text(home, R.id.distance_tv)); // from the position in Anna's profile
    }
}
