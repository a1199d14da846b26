package com.multiplatform.helper.chat;

import android.app.Activity;

/**
 * Hands the account's chat events to a screen's listener.
 */
public class ChatEvents {

    /**
     * Sets listener on the account's me topic (null keeps the one set before) and attaches the me
     * topic if it is not attached yet. A failure, such as not being signed in to chat yet, is left
     * alone: the next attach (each onResume) tries again. The listener posts to the activity
     * itself.
     */
    public static void attach(Activity activity, UiUtils.EventListener listener) {
        TinodeManager.sendSubscribe(listener);
    }
}
