// Stand-in for the ad SDK's device-details helper (com.cyratra.android.utils.TBLSdkDetailsHelper).
package com.cyratra.android.utils;

import android.content.Context;

public class TBLSdkDetailsHelper {
    /** The display height in device pixels. */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
