/*
 * Stand-in for the ad SDK's rewarded video ad (the SDK and its ad servers are not had here): it
 * loads at once and, when shown, grants its reward to its listener. A shown ad is used up until
 * it is loaded again.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // The SDK loads asynchronously; this stub is loaded on return.
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which grants its reward. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onRewarded(new RewardItem() {});
    }
}
