/*
 * Logs the user out. The chat connection and the account session are ended with any exception
 * ignored, every "init" preference is cleared, and the splash screen starts while the task's
 * activities finish.
 */
package com.multiplatform.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.multiplatform.cheshmak.SplashActivity;
import com.multiplatform.helper.chat.TinodeManager;

public class LoginRedirector {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    public LoginRedirector(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        editor = prefs.edit();
        AppConfig.getBaseUrl();
    }

    public void logout() {
        try {
            TinodeManager.disconnect();
        } catch (Exception ignored) {
        }
        try {
            com.facebook.accountkit.AccountKit.logOut();
        } catch (Exception x) {
        }

        // commit() writes synchronously, so the preferences are cleared before the next screen
        // starts.
        editor.clear().commit();

        // The context must be an Activity, or the cast below throws ClassCastException.
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
        ((Activity) context).finishAffinity();
    }


}
