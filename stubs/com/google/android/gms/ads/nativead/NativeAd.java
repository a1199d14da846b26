// Stand-in for Google Mobile Ads' NativeAd (an ad service, not served here): an ad with no
// content, so there is nothing to release on destroy.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
