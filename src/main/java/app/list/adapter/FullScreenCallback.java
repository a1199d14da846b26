/*
 * Reacts to the full-screen lifecycle of a rewarded ad shown from UserAdapter's undo dialog,
 * reaching the adapter through the RewardLoadCallback that created it. On dismissal it either
 * starts the undo request for the stored row position or closes the dialog with a message; a
 * failure to show also closes the dialog.
 */
package app.list.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.AppHelper;

class FullScreenCallback extends FullScreenContentCallback {
    final RewardLoadCallback loadCallback;

    FullScreenCallback(RewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Clearing these once the ad is on screen lets the next undo tap start a fresh load, since
        // showRewardedAd returns early while adLoading is true.
        loadCallback.adapter.rewardedAd = null;
        loadCallback.adapter.adLoading = false;
        try {
            loadCallback.adapter.loadingView.setVisibility(View.GONE);
        } catch (Exception ee) {

        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {

        // showRewardedAd resets rewardEarned and RewardEarnedListener sets it, so it reflects only
        // this ad.
        if (loadCallback.adapter.rewardEarned) {
            loadCallback.adapter.new UndoTask(loadCallback.position).execute();
        } else {
            if (loadCallback.adapter.undoDialog != null) {
                loadCallback.adapter.undoDialog.dismiss();
            }
            AppHelper.showToast(loadCallback.adapter.context.getString(R.string.ads_dismissed), "red", loadCallback.adapter.context);
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        AppHelper.showToast(loadCallback.adapter.context.getString(R.string.error_load_ads),"red",loadCallback.adapter.context);
        loadCallback.adapter.adLoading = false;
        try {
            loadCallback.adapter.loadingView.setVisibility(View.GONE);
        } catch (Exception ee) {

        }

        if (loadCallback.adapter.undoDialog != null) {
            loadCallback.adapter.undoDialog.dismiss();
        }
    }
}
