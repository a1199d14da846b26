package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * What Android does at process start and Robolectric leaves to the test: it creates the content
 * providers that the manifest declares (FirebaseInitProvider, WorkManager's startup provider).
 */
public class Host {
    public static void startProviders(Context context) throws Exception {
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers)
            context.getContentResolver().acquireContentProviderClient(provider.authority);
    }
}
