/*
 * Stand-in for a third-party exit and promotion library (not to be had here). It has no dialog of
 * its own, so showIfNeeded answers false and the app shows its own exit dialog.
 */
package com.tohsoft.lib;

import android.app.Activity;

public class ExitDialogHelper {
    private static boolean finished;

    public static boolean showIfNeeded(Activity activity, int style, String email, String appName) {
        return false;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }
}
