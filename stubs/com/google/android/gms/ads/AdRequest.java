/*
 * Stand-in for the mobile ad service (not rebuilt): it never fills, so every request ends, a moment
 * later as with the real service, in a failed load and nothing is shown. Only the members the app
 * calls exist.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A request for an ad; the stand-in needs no targeting
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Runs the service's answer on the main thread after the caller returns
     */
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
