/*
 * Robolectric tests for the about and privacy-policy screens, run as a signed-in user. Each screen
 * is built with setup and its content text is awaited before it is compared. On the about screen
 * each link button is clicked, and the next started activity's intent is checked for a view action
 * on the expected address.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 28: the about page with its links, and the privacy policy. */
public class AboutTest extends SignedIn {

    private static String content(Activity screen) {
        // Returns null while content_tv is still empty, so waitFor yields the text only once the
        // screen has filled it.
        return Host.waitFor(() -> {
            String text = ((TextView) screen.findViewById(R.id.content_tv)).getText().toString();
            return text.isEmpty() ? null : text;
        });
    }

    @Test
    public void aboutShowsItsTextAndEachLinkOpensItsAddress() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("We help people nearby meet for chat, dating and friendship. Made with care.", content(about));
        int[] buttons = {R.id.site_btn, R.id.insta_btn, R.id.telegram_btn, R.id.twitter_btn, R.id.facebook_btn,
                R.id.whatsapp_btn, R.id.youtube_btn};
        // These are paired by index with buttons: the site button opens the bare base address, and
        // each other button opens that address plus its path.
        String[] links = {"", "/instagram", "/telegram", "/twitter", "/facebook", "/whatsapp", "/youtube"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            // Started intents are read in order, so each click's intent is taken before the next
            // click.
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://www.example.com" + links[i], opened.getDataString());
        }
    }

    @Test
    public void privacyPolicyShowsItsText() {
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("We keep your email, profile and photos to run the service and share them with no one. "
                + "You can delete your account in the settings at any time.", content(privacy));
    }
}
