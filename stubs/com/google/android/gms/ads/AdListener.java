/*
 * Stand-in for the mobile ad service (not rebuilt): it never fills, so every request ends, a moment
 * later as with the real service, in a failed load and nothing is shown. Only the members the app
 * calls exist.
 */
package com.google.android.gms.ads;

/**
 * Callbacks of an ad: loaded, failed to load, closed
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
