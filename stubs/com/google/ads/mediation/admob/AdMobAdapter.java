/*
 * Stand-in for the ad network's mediation adapter (the ad SDK is not served here); the app only
 * names it as the key of its ad request extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
