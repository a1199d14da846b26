/*
 * Exercises the settings screen with Anna (users row 0) signed in through SignedIn. One test
 * deletes the account: it checks that a reason is required, that the server row stores the reason
 * and description, and that signing in again with the same email leads to registration. The other
 * turns the three notification switches off and checks that they are stored and shown again. It
 * also checks that a later chat push is posted on the silent channel.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 26: the settings switches and deleting the account. */
public class SettingsTest extends SignedIn {

    @Test
    public void deleteAccountWithAReasonSignsOutAndTheServerRefusesTheUser() throws Exception {
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.delete_account_btn).performClick();
        // Deleting without a chosen reason only shows this error.
        waitForMessage(screen, R.string.error_delete_account_reason);

        screen.findViewById(R.id.reason_type_btn).performClick();
        // The picker is one-based against the delete_types array, so value 4 selects index 3.
        pick(4);
        String reason = context.getResources().getStringArray(R.array.delete_types)[3];
        assertEquals(reason, ((TextView) screen.findViewById(R.id.support_type_tv)).getText().toString());
        ((EditText) screen.findViewById(R.id.desc_et)).setText("Moving abroad");
        screen.findViewById(R.id.delete_account_btn).performClick();
        // The confirm dialog must be accepted before the deletion is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        // The started activity is waited for, because it comes only after the server replies.
        Intent next = Host.waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(context.getString(R.string.your_account_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("login", false));
        JSONObject anna = server.table("users").getJSONObject(0);
        // The server's row now holds the deleted state and both texts.
        assertEquals("4", anna.getString("state"));
        assertEquals(reason, anna.getString("delete_reason"));
        assertEquals("Moving abroad", anna.getString("delete_description"));

        // Back at sign-in the deleted account is refused: its email only starts a new registration.
        Host.launch(next);
        Activity login = Host.follow();
        ((EditText) login.findViewById(R.id.email_et)).setText(anna.getString("email"));
        login.findViewById(R.id.login_btn).performClick();
        Host.waitFor(() -> login.findViewById(R.id.code_cnt).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.code_et)).setText(server.lastCode(anna.getString("email")));
        login.findViewById(R.id.login_btn).performClick();
        Intent register = Host.waitFor(() -> shadowOf(login).getNextStartedActivity());
        // The server no longer treats the email as a user, so the app goes to registration and
        // stays signed out.
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(prefs.getBoolean("login", false));
    }

    @Test
    public void switchesAreStoredShownAgainAndHonoured() {
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat all = screen.findViewById(R.id.notification_sw);
        SwitchCompat sound = screen.findViewById(R.id.notification_sound_sw);
        SwitchCompat vibrate = screen.findViewById(R.id.notification_vibrate_sw);
        assertTrue(all.isChecked() && sound.isChecked() && vibrate.isChecked());
        // Sound and vibrate are switched off while still enabled; turning the main switch off
        // afterwards disables both.
        sound.performClick();
        vibrate.performClick();
        all.performClick();
        assertFalse(sound.isEnabled() || vibrate.isEnabled());
        assertFalse(prefs.getBoolean("notification", true) || prefs.getBoolean("notification_sound", true)
                || prefs.getBoolean("notification_vibrate", true));

        // A fresh screen reads back the stored values.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : new int[]{R.id.notification_sw, R.id.notification_sound_sw, R.id.notification_vibrate_sw})
            assertFalse(((SwitchCompat) again.findViewById(id)).isChecked());

        // The next chat message (chats show even with notifications off) comes silent.
        push(Map.of("topic", "usrBen", "content", "Hi", "what", "msg"));
        // With sound and vibrate off, the notification goes to the channel that has neither.
        assertEquals("TikotakChannelNoSoundNoVibrate", posted(context.getString(R.string.app_name)).getChannelId());
    }
}
