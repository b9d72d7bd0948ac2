/*
 * Stand-in for the ad SDK (not served here): a banner's size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** The standard banner. */
    public static final AdSize g = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
