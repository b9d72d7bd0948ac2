/*
 * Stand-in for the ad SDK (not served here): the reward that a rewarded video ad grants.
 */
package com.google.android.gms.ads.reward;

/**
 * The SDK's RewardItem also has getType and getAmount.
 */
public interface RewardItem {
}
