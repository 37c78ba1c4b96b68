/*
 * Stand-in for the ad network that fills open-screen ads of ad_mode 1: a host this app cannot
 * reach, so no request is ever filled.
 */
package com.pelvorix.android.ads;

public class AdNetwork {

    public interface Callback {
        /** The ad's image, or null when the network has no ad to fill. */
        void onResult(String imageUrl);
    }

    public static void requestSplashAd(String channel, Callback callback) {
        callback.onResult(null);
    }
}
