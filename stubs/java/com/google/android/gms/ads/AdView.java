/*
 * Stand-in for Google Mobile Ads' AdView, which only Google's own repository serves. The ad
 * service is not rebuilt: the banner is an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad service here: nothing is loaded and the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
