/*
 * Stand-in for the ad SDK's rewarded video ad (the SDK and its ad servers are not had here): it
 * loads at once and, when shown, grants its reward to its listener. A shown ad is used up until
 * it is loaded again.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class b_2 {
    public interface RewardListener {
        void onRewarded();
    }

    private RewardListener listener;
    private boolean loaded;

    public b_2(Context context) {
    }

    public void setRewardListener(RewardListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad, which grants its reward. */
    public void b() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onRewarded();
    }
}
