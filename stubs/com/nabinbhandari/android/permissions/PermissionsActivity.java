// Stand-in for the screen of nabinbhandari's Android Permissions library (not served here) that
// asks the user: it requests the missing permissions through the platform and hands the answer to
// the handler that Permissions.check was given.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final int REQUEST = 6739;
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        PermissionHandler answer = handler;
        handler = null;
        finish();
        if (answer == null)
            return;
        if (denied.isEmpty())
            answer.onGranted();
        else
            answer.onDenied(this, denied);
    }
}
