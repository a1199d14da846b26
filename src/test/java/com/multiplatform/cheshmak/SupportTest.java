/*
 * Tests the support screen with a signed-in user from SignedIn. Text typed in the description
 * survives finish() through the "draft_support" preference and comes back in a new instance. A
 * chosen topic and the text are stored in the server's support table, and the draft is then
 * emptied. A missing topic, blank text or a stopped server each show a message and leave the
 * screen open.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 27: a support request with its topic, and its draft. */
public class SupportTest extends SignedIn {

    private static Activity support() {
        return Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.desc_et)).setText(text);
    }

    @Test
    public void requestWithTopicIsSentAndItsDraftKeptUntilThen() throws Exception {
        Activity screen = support();
        type(screen, "My photos do not upload");
        screen.finish();

        Activity again = support();
        // A new instance shows the text typed before finish(), so the draft outlives the activity.
        assertEquals("My photos do not upload", ((EditText) again.findViewById(R.id.desc_et)).getText().toString());
        again.findViewById(R.id.reason_type_btn).performClick();
        pick(2);
        // pick(2) is expected to choose support_topics[1], the second entry.
        String topic = context.getResources().getStringArray(R.array.support_topics)[1];
        assertEquals(topic, ((TextView) again.findViewById(R.id.support_type_tv)).getText().toString());
        again.findViewById(R.id.send_btn).performClick();

        Host.waitFor(again::isFinishing);
        assertEquals(context.getString(R.string.support_send_successful), ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.table("support").getJSONObject(0);
        assertEquals(me.id, sent.getString("user_id"));
        assertEquals(topic, sent.getString("title"));
        assertEquals("My photos do not upload", sent.getString("content"));
        // After a successful send the draft is set to an empty string rather than removed, since a
        // removed key would read as the null default.
        assertEquals("", prefs.getString("draft_support", null));
    }

    @Test
    public void noTopicOrBlankTextIsRefusedAndAFailedSendKeepsTheDraft() throws Exception {
        Activity screen = support();
        type(screen, "Hello");
        screen.findViewById(R.id.send_btn).performClick();
        waitForMessage(screen, R.string.error_select_topic);

        screen.findViewById(R.id.reason_type_btn).performClick();
        pick(1);
        // Spaces alone count as blank text.
        type(screen, "   ");
        screen.findViewById(R.id.send_btn).performClick();
        waitForMessage(screen, R.string.error_support_desc);
        // Neither refused request reached the server.
        assertEquals(0, server.table("support").length());

        type(screen, "Please call me");
        server.stop();
        screen.findViewById(R.id.send_btn).performClick();
        waitForMessage(screen, R.string.connection_error);
        assertFalse(screen.isFinishing());
        // A failed send keeps the last typed text as the draft.
        assertEquals("Please call me", prefs.getString("draft_support", null));
    }
}
