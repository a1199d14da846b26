/*
 * Checks three helpers under Robolectric: AppConfig's chat address kept in the "init" shared
 * preferences, BackgroundTask's handoff of its result to the main thread, and JalaliCalendar's
 * field arithmetic on a fixed UTC instant.
 */
package com.multiplatform.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void chatAddressIsKeptInInitPreferencesAndClearedWithThem() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", AppConfig.getChatUrl(context));
        AppConfig.setChatUrl(context, "127.0.0.1:6060");
        assertEquals("127.0.0.1:6060", AppConfig.getChatUrl(context));
        // Clearing the whole "init" file empties the address, which shows it is stored there.
        // commit() writes synchronously, so the read that follows sees the change.
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("", AppConfig.getChatUrl(context));
    }

    @Test
    public void backgroundTaskDeliversItsResultOnTheMainThread() throws Exception {
        // One-element arrays act as holders the anonymous class can write to: slot 0 gets
        // doInBackground's thread and slot 1 gets onPostExecute's.
        final Thread[] threads = new Thread[2];
        final String[] result = new String[1];
        new BackgroundTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                threads[0] = Thread.currentThread();
                return params[0] + params[1];
            }

            @Override
            protected void onPostExecute(String s) {
                threads[1] = Thread.currentThread();
                result[0] = s;
            }
        }.execute("a", "b");
        // Polls up to 100 times, 20 ms apart (about 2 s). Each round idles the main looper,
        // because under Robolectric work posted there runs only when the looper is idled.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ab", result[0]);
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);
        // The background work must not run on the thread that gets the result.
        assertEquals(false, threads[0] == threads[1]);
    }

    @Test
    public void jalaliCalendarFollowsItsTimeAndKeepsItsZone() {
        long noon = 1710936000123L; // 2024-03-20 12:00:00.123 UTC, 1 Farvardin 1403
        JalaliCalendar calendar = new JalaliCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.setTimeInMillis(noon);
        // MONTH is zero-based, so 0 is the first month; with UTC the hour stays 12 and the
        // millisecond stays 123.
        assertEquals("1403 0 1 12 123", calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.MONTH) + " "
                + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + " " + calendar.get(Calendar.MILLISECOND));
        // Another calendar in another zone leaves this one's time alone.
        new JalaliCalendar(TimeZone.getTimeZone("Asia/Tehran"), Locale.US);
        // Setting the year to its current value makes the calendar recompute from its fields. It
        // still gives noon, so building the Tehran calendar did not change this one's zone.
        calendar.set(Calendar.YEAR, 1403);
        assertEquals(noon, calendar.getTimeInMillis());

        calendar.roll(Calendar.HOUR_OF_DAY, 1);
        // Rolling the hour from 12 to 13 adds exactly 3,600,000 ms.
        assertEquals(noon + 3600000L, calendar.getTimeInMillis());
        calendar.set(Calendar.MILLISECOND, 500);
        // 500 − 123 = 377 ms more.
        assertEquals(noon + 3600000L + 377, calendar.getTimeInMillis());

        // 1403 is a leap year: the day before day 1 rolls to day 366, Esfand 30 (2025-03-20).
        calendar.setTimeInMillis(noon);
        // Rolling below day 1 wraps to the year's last day rather than changing the year; 366 − 1
        // = 365 days later, at the same time of day.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        assertEquals("11 30", calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.DATE));
        assertEquals(noon + 365 * 86400000L, calendar.getTimeInMillis());

        // Weeks run Saturday to Friday: on Saturday 2024-03-23 Saturday is that day, Friday six days on.
        calendar.setTimeInMillis(noon + 3 * 86400000L);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // Saturday is the week's first day, so on a Saturday setting SATURDAY changes nothing;
        // FRIDAY is its last day, six days on, so the offset becomes 3 + 6 = 9 days.
        assertEquals(noon + 3 * 86400000L, calendar.getTimeInMillis());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        assertEquals(noon + 9 * 86400000L, calendar.getTimeInMillis());
    }
}
