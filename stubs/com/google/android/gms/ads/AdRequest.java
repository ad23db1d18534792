/*
 * Stand-in for the AdMob SDK's AdRequest (the ad service is not served here and is not rebuilt).
 * It builds an empty request that loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Ignores the id, unlike the AdMob SDK, which registers it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
