/*
 * Receives the outcome of UserAdapter.showRewardedAd's ad load for one row position. On success it
 * stores the ad and shows it at once from the adapter's context, which the cast requires to be an
 * Activity. It wires in FullScreenCallback and RewardEarnedListener, which reach the adapter and
 * position through this object. On failure it resets the loading state and closes the undo dialog.
 */
package app.list.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.AppHelper;

class RewardLoadCallback extends RewardedAdLoadCallback {
    final UserAdapter adapter;
    final int position;

    RewardLoadCallback(UserAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onAdLoaded(RewardedAd ad) {
        adapter.rewardedAd = ad;
        adapter.adLoading = false;
        // The content callback is attached before show so that the showed, dismissed and failed
        // events reach FullScreenCallback.
        ad.setFullScreenContentCallback(new FullScreenCallback(this));

        if (adapter.rewardedAd != null) {
            try {
                adapter.loadingView.setVisibility(View.GONE);
            } catch (Exception ee) {

            }
            adapter.rewardedAd.show((Activity) adapter.context, new RewardEarnedListener(this));
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        AppHelper.showToast(adapter.context.getString(R.string.error_load_ads),"red",adapter.context);
        adapter.adLoading = false;

        try {
            adapter.loadingView.setVisibility(View.GONE);
        } catch (Exception ee) {

        }

        if (adapter.undoDialog != null) {
            adapter.undoDialog.dismiss();
        }
    }
}
