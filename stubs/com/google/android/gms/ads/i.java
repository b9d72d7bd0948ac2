/*
 * Stand-in for the ad SDK's entry point (not served here).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    /** Initialises the SDK with the app's id; the stand-in has nothing to set up. */
    public static void a(Context context, String appId) {
    }
}
