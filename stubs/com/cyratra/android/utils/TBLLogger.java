// Stand-in for the ad SDK's logger (com.cyratra.android.utils.TBLLogger); hands on to android.util.Log.
package com.cyratra.android.utils;

import android.util.Log;

public class TBLLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
