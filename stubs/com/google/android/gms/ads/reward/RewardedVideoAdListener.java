/*
 * Stand-in for the ad SDK (not served here): told when a rewarded video ad grants its reward.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);
}
