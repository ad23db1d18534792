/*
 * Stand-in for the AdMob SDK's MobileAds (the ad service is not served here and is not rebuilt).
 * It keeps the app's calls compiling and running; it contacts no ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, unlike the AdMob SDK, which initializes it.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
