/*
 * Stand-in for the mobile ad service (not rebuilt): it never fills, so every request ends, a moment
 * later as with the real service, in a failed load and nothing is shown. Only the members the app
 * calls exist.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full screen ad; it is never loaded, so isLoaded() is false and show() shows nothing
 */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
