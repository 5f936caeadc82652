// Stand-in for the com.omashano.generalutils library, which no registry serves. Written from the
// app's calls: only the members the app uses.
package com.omashano.generalutils;

import android.util.Log;

/**
 * Logging with one tag that can be switched off.
 */
public class Print {

    private static String tag = "Print";
    private static boolean logEnabled = true;

    public static void init(String logTag) {
        tag = logTag;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void e(String message) {
        if (logEnabled) Log.e(tag, message);
    }
}
