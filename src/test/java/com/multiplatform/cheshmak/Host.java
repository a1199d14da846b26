package com.multiplatform.cheshmak;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.multiplatform.helper.AppConfig;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import server.Server;

/**
 * What Android does around the app and Robolectric leaves to the test: it creates the content
 * providers that the manifest declares (FirebaseInitProvider, WorkManager's startup provider) at
 * process start, runs the main looper while the app's background requests finish, and starts the
 * activities that the app asks for. Also starts the stand-in server and points the app at it.
 */
public class Host {
    public static Server serve() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Server server = Server.start(0);
        AppConfig.baseUrl = server.baseUrl();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // allowed on this device
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers)
            context.getContentResolver().acquireContentProviderClient(provider.authority);
        return server;
    }

    /** Runs the main looper until the condition holds (background requests post their results). */
    public static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The next activity the app started, created and shown as Android would. */
    public static Activity follow() {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return launch(intent);
    }

    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's answer to the permissions the app asked for, in the platform's dialog. */
    public static void answerPermissions(boolean allow) {
        Activity ask = follow();
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction()))
            throw new AssertionError("the platform was not asked: " + dialog);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        if (allow)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** uCrop's screen, started from the intent the app sent: it loads the photo, crops and saves it, and finishes. */
    public static Activity crop(Intent intent) {
        Activity crop = launch(intent);
        GestureCropImageView image = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        waitFor(() -> image.getViewBitmap() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(crop::isFinishing);
        return crop;
    }

    /** Writes the screen as a PNG under target/screens. */
    public static void draw(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
