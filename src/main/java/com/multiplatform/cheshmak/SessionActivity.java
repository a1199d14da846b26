/*
 * Base activity that listens for a "logout" broadcast while in the foreground and calls
 * LoginRedirector.logout() when one arrives. On each resume it also reads the "login" flag from
 * the "init" preferences and calls logout when the flag is false. Subclasses such as
 * SupportActivity inherit both checks.
 */
package com.multiplatform.cheshmak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.multiplatform.helper.LoginRedirector;

public class SessionActivity extends AppCompatActivity {

    /**
     * Only registered between onResume and onPause. Any exception thrown by logout is swallowed.
     */
    public BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                new LoginRedirector(SessionActivity.this).logout();
            } catch (Exception e) {
            }
        }
    };

    SharedPreferences prefs;

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the receiver is active only
        // while the activity is resumed.
        registerReceiver(logoutReceiver, new IntentFilter("logout"));
        prefs = getSharedPreferences("init", MODE_PRIVATE);
        prefs.edit();
        // A missing "login" key defaults to false, so a user who never logged in is also sent to
        // logout.
        if (!prefs.getBoolean("login", false))
            new LoginRedirector(this).logout();

        Log.e("X1Y1Z1", "sssssss");
    }
}
