/*
 * Stand-in for the ad SDK's entry point (not served here).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Initialises the SDK with the app's id; the stand-in has nothing to set up. */
    public static void initialize(Context context, String appId) {
    }

    /** The rewarded video ad for this context. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
