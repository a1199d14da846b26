package com.multiplatform.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void chatAddressIsKeptInInitPreferencesAndClearedWithThem() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", AppConfig.getChatUrl(context));
        AppConfig.setChatUrl(context, "127.0.0.1:6060");
        assertEquals("127.0.0.1:6060", AppConfig.getChatUrl(context));
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("", AppConfig.getChatUrl(context));
    }

    @Test
    public void backgroundTaskDeliversItsResultOnTheMainThread() throws Exception {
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
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ab", result[0]);
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);
        assertEquals(false, threads[0] == threads[1]);
    }
}
