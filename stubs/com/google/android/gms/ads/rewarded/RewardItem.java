// Stand-in for Google Mobile Ads' RewardItem (an ad service, not served here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /** The reward of an ad unit that sets none: amount 0, no type. */
    RewardItem DEFAULT_REWARD = new RewardItem() {
        public int getAmount() {
            return 0;
        }

        public String getType() {
            return "";
        }
    };

    int getAmount();

    String getType();
}
