/*
 * Stand-in for the ad SDK's banner view (the SDK and its ad servers are not had here): once an
 * ad is loaded it shows a plain placeholder marked "Ad". Like the real view, it needs its ad unit
 * id before an ad can load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        setMinHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // The SDK also throws when no ad size is set; this doesn't.
        if (adUnitId == null || adUnitId.isEmpty()) {
            throw new IllegalStateException("The ad unit id must be set before an ad is loaded");
        }
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
    }
}
