/*
 * Stand-in for a third-party exit and promotion library (not to be had here): it needs no setup.
 */
package com.tohsoft.lib;

import android.content.Context;

public class LibInitializer {
    public static void init(Context context) {
    }
}
