/*
 * Checks that TestActivity shows the "send" extra it was started with in one EditText and the
 * stored "receive" preference in the other, each verbatim.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 34: the test screen shows the "send" extra it was started with and the stored "receive" value. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsSentExtraAndReceivedPreference() {
        Context context = RuntimeEnvironment.getApplication();
        // Stored with commit, which writes synchronously, so the value is readable as soon as the
        // activity starts.
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putString("receive", "{\"type\":\"5\"}").commit();
        TestActivity screen = (TestActivity) Host.launch(new Intent(context, TestActivity.class).putExtra("send", "{\"to\":\"me\"}"));
        assertEquals("{\"to\":\"me\"}", ((EditText) screen.findViewById(R.id.send)).getText().toString());
        assertEquals("{\"type\":\"5\"}", ((EditText) screen.findViewById(R.id.receive)).getText().toString());
    }
}
