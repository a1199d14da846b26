// Stand-in for nabinbhandari's Android Permissions library (not served here): what is granted is
// answered at once; the rest is asked of the user through PermissionsActivity.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {
    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        check(context, new String[]{permission}, rationale, null, handler);
    }

    /**
     * Rationale and options are ignored here; the library itself can show the rationale to the
     * user before asking again.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        if (denied.isEmpty()) {
            handler.onGranted();
            return;
        }
        PermissionsActivity.handler = handler;
        context.startActivity(new Intent(context, PermissionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0])));
    }

    public static class Options {
    }
}
