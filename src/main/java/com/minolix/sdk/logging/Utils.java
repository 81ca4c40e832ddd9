package com.minolix.sdk.logging;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    public static boolean isTablet(Context context) {
        if (context != null) {
            // Verify that the screen size is at least SCREENLAYOUT_SIZE_LARGE (baseline for tablets) = 0x00000003 by
            // performing the AND bitwise operation with the SCREENLAYOUT_SIZE_MASK = 0x0000000f field.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } else {
            // A null context counts as not a tablet rather than throwing.
            return false;
        }
    }
}
