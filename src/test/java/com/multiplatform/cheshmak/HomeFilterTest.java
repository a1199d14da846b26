/*
 * Drives the filter dialog of HomeActivity2: gender, purpose, a country found by search, and age
 * and distance set through synthetic drags on the range bars. Confirming stores the filters in the
 * "init" preferences, shows the filter indicator and reloads the cards under them. Cancelling
 * clears them and reloads unfiltered. Each test starts as user 1 with Ben on the card, and
 * filters() waits for the dialog's bars to be laid out before drag computes touch points.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.HomeHost.card;
import static com.multiplatform.cheshmak.HomeHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** Job 11: the filter dialog; confirm reloads the cards with the filters, cancel clears them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFilterTest {
    Server server;
    HomeActivity2 home;

    @Before
    public void open() throws Exception {
        server = Host.serve();
        home = card(HomeHost.open(server, "1"), "Ben");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void confirmReloadsTheCardsWithTheFilters() {
        Dialog dialog = filters();
        dialog.findViewById(R.id.filter_female_btn).performClick();
        dialog.findViewById(R.id.filter_friendship_btn).performClick();
        dialog.findViewById(R.id.country_cnt).performClick();
        ((EditText) dialog.findViewById(R.id.filter_country_search_et)).setText("fra");
        GridView grid = dialog.findViewById(R.id.gridview);
        Host.waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Picking a country shows button_cnt.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_cnt).getVisibility());
        // The first drag moves the low thumb from 18 to 20, and the second moves the high thumb
        // from 99 to 30, giving "20 - 30".
        drag(dialog.findViewById(R.id.filter_seekbar_age), 18, 99, 18, 20);
        drag(dialog.findViewById(R.id.filter_seekbar_age), 18, 99, 99, 30);
        assertEquals("20 - 30", text(dialog.getWindow().getDecorView(), R.id.filter_age_tv));
        // The distance bar runs 1 to 10001, and its high thumb is pulled down to 1000.
        drag(dialog.findViewById(R.id.filter_seekbar_distance), 1, 10001, 10001, 1000);
        dialog.findViewById(R.id.filter_confirm_btn).performClick();

        // only Chloe is a woman in France, 20 to 30, here for friendship, within 1000 km
        card(home, "Chloe").findViewById(R.id.dislike_btn).performClick();
        // Once Chloe is passed, no candidate matches: loading has ended and no main card is shown.
        Host.waitFor(() -> home.findViewById(R.id.loading_cnt).getVisibility() == View.GONE
                && home.findViewById(R.id.main_person_cnt).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.filter_indicator).getVisibility());
        SharedPreferences prefs = home.getSharedPreferences("init", 0);
        assertEquals("20 - 30", prefs.getString("filter_selected_age", ""));
        // The country is stored as JSON that contains its code "FR".
        assertTrue(prefs.getString("filter_selected_country", "").contains("\"FR\""));
    }

    @Test
    public void cancelClearsTheFilters() {
        Dialog dialog = filters();
        // A distance of about 100 km leaves out Chloe, who is in Paris.
        drag(dialog.findViewById(R.id.filter_seekbar_distance), 1, 10001, 10001, 100);
        dialog.findViewById(R.id.filter_confirm_btn).performClick();
        card(home, "Ben").findViewById(R.id.dislike_btn).performClick();
        card(home, "Elif"); // Chloe in Paris is too far

        dialog = filters();
        // the dialog opens with the filters in force (about 100 km: the bar has one value a pixel)
        String distance = home.getSharedPreferences("init", 0).getString("filter_selected_distance", "");
        assertEquals(distance + "km", text(dialog.getWindow().getDecorView(), R.id.filter_distance_tv));
        dialog.findViewById(R.id.filter_cancel_btn).performClick();
        // Cancel reloads without filters. Ben was already disliked, so Chloe is first.
        card(home, "Chloe"); // Ben was passed, Chloe is back
        assertEquals(View.GONE, home.findViewById(R.id.filter_indicator).getVisibility());
        assertFalse(home.getSharedPreferences("init", 0).getBoolean("is_filtered", true));
    }

    private Dialog filters() {
        home.findViewById(R.id.filter_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // drag derives its touch points from the bar's width, and at width zero every touch would
        // land at the same x.
        Host.waitFor(() -> dialog.findViewById(R.id.filter_seekbar_age).getWidth() > 0);
        return dialog;
    }

    /** Drags the thumb at value from to value to, as a finger would on a bar running min to max. */
    private static void drag(View bar, float min, float max, float from, float to) {
        // Assumes the thumb travel is inset by 10 dp at each end, and touches the bar's vertical
        // middle.
        float radius = 10 * bar.getResources().getDisplayMetrics().density, y = bar.getHeight() / 2f;
        // For example, on a 320 px bar at density 1 the inset is 10 and the travel is 300. Value
        // 18 on 18..99 maps to x = 10, and value 20 maps to 10 + 300 * 2 / 81 ≈ 17.4.
        float fromX = radius + (bar.getWidth() - 2 * radius) * (from - min) / (max - min);
        // The extra half pixel keeps the thumb from landing just short of the target value.
        float toX = radius + (bar.getWidth() - 2 * radius) * (to - min) / (max - min) + 0.5f;
        // Down, move and up at 0, 10 and 20 ms form one drag from the start point to the end
        // point.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
