package com.multiplatform.cheshmak;

import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.multiplatform.helper.AppHelper;

/**
 * Clears the loading state on the shared activity once the ad either fails to show or appears on
 * screen.
 */
class AdFullScreenCallback extends FullScreenContentCallback {

    final RewardedAdLoader loader;

    AdFullScreenCallback(RewardedAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {

        // Same cleanup as a load failure: error toast, rewardLoading reset and the matching
        // spinner hidden.
        AppHelper.showToast(loader.homeActivity.getString(R.string.error_load_ads), "red", loader.homeActivity.context);
        loader.homeActivity.rewardLoading = false;

        if (loader.wink)
            loader.homeActivity.loadingWinkReward.setVisibility(View.GONE);
        else
            loader.homeActivity.loadingInstantReward.setVisibility(View.GONE);

    }

    @Override
    public void onAdDismissedFullScreenContent() {

    }

    @Override
    public void onAdShowedFullScreenContent() {
        // A rewarded ad is shown at most once, so the reference is dropped as soon as it appears
        // and later requests must load a new one.
        loader.homeActivity.rewardedAd = null;
        loader.homeActivity.rewardLoading = false;


        if (loader.wink)
            loader.homeActivity.loadingWinkReward
                    .setVisibility(View.GONE);
        else
            loader.homeActivity.loadingInstantReward
                    .setVisibility(View.GONE);
    }
}
