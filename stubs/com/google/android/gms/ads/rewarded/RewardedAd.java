// Stand-in for Google Mobile Ads: a rewarded ad that loads as a blank ad (reported on the main looper);
// show reports showed, the reward (10 "points") to the listener, then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardItem reward = new RewardItem() {
            public int getAmount() { return 10; }
            public String getType() { return "points"; }
        };
        present(() -> listener.onUserEarnedReward(reward));
    }
}
