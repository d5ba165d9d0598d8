/*
 * Stand-in for the mobile ad service (not rebuilt): it never fills, so every request ends, a moment
 * later as with the real service, in a failed load and nothing is shown. Only the members the app
 * calls exist.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner view; loadAd asks for an ad, which never comes
 */
public class AdView extends NativeExpressAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
