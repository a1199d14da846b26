/*
 * Records that the user earned the rewarded ad's reward by setting UserAdapter.rewardEarned.
 * FullScreenCallback checks that flag on dismissal to decide whether to send the undo request.
 */
package app.list.adapter;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardEarnedListener implements OnUserEarnedRewardListener {
    final RewardLoadCallback loadCallback;

    RewardEarnedListener(RewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // Handle the reward.
        int rewardAmount = rewardItem.getAmount();
        String rewardType = rewardItem.getType();
        loadCallback.adapter.rewardEarned = true;
        // commit writes reload_home into the init preferences synchronously before returning.
        loadCallback.adapter.prefsEditor.putBoolean("reload_home", true).commit();
    }
}
