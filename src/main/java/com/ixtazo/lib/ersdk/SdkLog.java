/*
 * Routes the SDK's log lines to Android Log. Warnings and errors always print; debug lines print
 * only while the debug flag is set.
 */
package com.ixtazo.lib.ersdk;

import android.util.Log;

/**
 * Logging of the Engage Readers SDK. Debug lines are written only while debugging is enabled
 * ({@link ErSDK#enableDebug(boolean)}).
 */
public class SdkLog {

    /**
     * Starts as true, so debug lines are written until enableDebug(false) is called.
     */
    private static boolean debug = true;

    private SdkLog() {}

    /**
     * Package-private; callers outside the package go through ErSDK.enableDebug.
     */
    static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
