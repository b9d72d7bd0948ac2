/*
 * Stand-in for the ad SDK (not served here): a banner's size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** A banner as wide as the screen, 50 dp high on a phone. */
    public static final AdSize SMART_BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
