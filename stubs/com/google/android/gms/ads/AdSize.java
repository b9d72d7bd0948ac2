/*
 * Stand-in for the ad SDK (not served here): a banner's size in dp.
 */
package com.google.android.gms.ads;

/**
 * The SDK's SMART_BANNER has height -2, automatic; this stub fixes 50.
 */
public class AdSize {
    /** A banner as wide as the screen (width -1) and, on a phone, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
