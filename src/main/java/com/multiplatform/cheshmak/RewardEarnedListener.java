package com.multiplatform.cheshmak;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import co.tinode.tinodesdk.model.Drafty;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.multiplatform.helper.AppHelper;

/**
 * Runs only after the user earns the reward: sends the stored message to the current person and
 * records that person as already contacted.
 */
class RewardEarnedListener implements OnUserEarnedRewardListener {
    final RewardedAdLoader loader;

    RewardEarnedListener(RewardedAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        final int rewardAmount = rewardItem.getAmount();
        String rewardType = rewardItem.getType();

        Log.d("sssssssssss", "The user earned the reward." + rewardType);
        Log.d("sssssssssss", "The user earned the reward." + rewardAmount);


        if (loader.wink)
            AppHelper.showToast(loader.homeActivity.getString(R.string.wink_send_successful), "green", loader.homeActivity.context);
        else
            AppHelper.showToast(loader.homeActivity.getString(R.string.short_send_successful), "green", loader.homeActivity.context);


        loader.homeActivity.chatHelper.sendDraft(Drafty.parse(loader.draftyText),
               loader.homeActivity.currentPerson.chatid, loader.homeActivity.context);
        // Ids are appended wrapped in asterisks, so with "" stored and id 42 the value becomes
        // "*42*"; matching "*42*" avoids a hit on "*142*". Duplicates are appended again.
        loader.homeActivity.prefsEditor.putString("wink_instant_user_ids", loader.homeActivity.preferences.getString("wink_instant_user_ids", "") + "*" + loader.homeActivity.currentPerson.id + "*").apply();


        try {
            // The archive call is deferred 500 ms, after sendDraft has been started; the Handler
            // binds to the calling thread's Looper.
            new Handler().postDelayed(new DelayedChatArchive(this), 500);
        } catch (Exception ignore) {
        }

        // The dialog may not exist, so it is dismissed only when present.
        if (loader.homeActivity.instantDialog != null)
            loader.homeActivity.instantDialog
                    .dismiss();

    }
}
