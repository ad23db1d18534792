/*
 * Stand-in for the AdMob SDK's AdView (the ad service is not served here and is not rebuilt).
 * A plain empty View for the layout; loadAd shows and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the AdMob SDK, which requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
