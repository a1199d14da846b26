/*
 * Loads native ads with the Google Mobile Ads SDK one at a time into the public nativeAds list.
 * Each successful load stores the ad, notifies the optional AdsLoadedListener and requests the
 * next one. Failures are retried one second later through a main-looper Handler. loadCount and
 * failCount are shared by every request of an instance and only grow, so they cap the whole chain.
 * destroyAds cancels pending retries and destroys the stored ads.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.multiplatform.cheshmak.R;

import java.util.LinkedList;

public class NativeAdLoader {


    Context context;
    SharedPreferences prefs;
    Handler handler;
    int failCount = 0;
    int loadCount = 0;
    public int maxAds = 5;
    public LinkedList<NativeAd> nativeAds;
    public boolean adsInitialized;

    public NativeAdLoader(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit();


        // adsInitialized becomes true when the SDK reports initialization complete; loadNativeAds
        // does not wait for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adsInitialized = true;
            }
        });
        nativeAds = new LinkedList<>();

        // Any message on this handler, whatever its what, starts a new load on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadNativeAds();
            }
        };
    }

    /*Native Ad*/
    public void loadNativeAds() {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_unit_id_native)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(final NativeAd nativeAd) {
                // Each stored ad starts the next load. The sixth load is destroyed without storing,
                // so at most five ads are kept.
                ++loadCount;
                if (loadCount > 5) {
                    nativeAd.destroy();
                    return;
                }
                nativeAds.add(nativeAd);
                // The listener runs after the ad is added, so nativeAds.size() already counts it.
                if (adsLoadedListener != null) {
                    adsLoadedListener.onAdsLoaded();
                }
                loadNativeAds();
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // The first three failures each schedule a retry after 1000 ms; from the fourth
                // on, no retry is scheduled.
                ++failCount;
                if (failCount > 3)
                    return;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void destroyAds() {
        try {
            // removeCallbacksAndMessages(null) drops every pending retry, so none starts after the
            // ads are destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        for (int i = 0; i < nativeAds.size(); i++) {
            try {
                nativeAds.get(i).destroy();
            } catch (Exception ex) {
                continue;
            }
        }
    }

    public void setAdsLoadedListener(AdsLoadedListener listener) {
        this.adsLoadedListener = listener;
    }

    public interface AdsLoadedListener {
        void onAdsLoaded();
    }

    AdsLoadedListener adsLoadedListener;
}
