package com.multiplatform.cheshmak;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.multiplatform.helper.AppHelper;

/**
 * Loads a rewarded ad for one send action and shows it as soon as it arrives; wink chooses which
 * loading indicator and success message apply, and draftyText is the message sent once the reward
 * is earned.
 */
class RewardedAdLoader extends RewardedAdLoadCallback {

    final HomeActivity2 homeActivity;
    final boolean wink;
    final String draftyText;

    RewardedAdLoader(HomeActivity2 homeActivity, boolean wink, String draftyText) {
        this.homeActivity = homeActivity;
        this.wink = wink;
        this.draftyText=draftyText;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd ad) {
        // The ad is stored on the activity so the full-screen callback can clear it after showing,
        // and rewardLoading is reset so another request can start.
        homeActivity.rewardedAd = ad;
        homeActivity.rewardLoading = false;

        // The content callback is attached before show() so a failure to show still hides the
        // spinner.
        homeActivity.rewardedAd.setFullScreenContentCallback(new AdFullScreenCallback(this));
        if (homeActivity.rewardedAd != null)
            homeActivity.rewardedAd.show((Activity) homeActivity.context, new RewardEarnedListener(this));


    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {

        // On load failure the spinner for the matching action is hidden; nothing is sent.
        AppHelper.showToast(homeActivity.getString(R.string.error_load_ads), "red", homeActivity.context);
        homeActivity.rewardLoading = false;

        if (wink)
            homeActivity.loadingWinkReward
                .setVisibility(View.GONE);
        else
            homeActivity.loadingInstantReward
                .setVisibility(View.GONE);
    }

}
