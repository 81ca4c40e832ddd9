/*
 * Decides whether Topics features may be used by comparing the device's Build.VERSION.SDK_INT
 * against fixed API levels.
 */
package com.cyratra.android.utils;

import android.os.Build;

public class TBLSandboxApiRestrictionChecker {

    public static final int AD_SERVICES_VERSION_4 = 4;
    public static final int AD_SERVICES_VERSION_5 = 5;

    public static boolean isBuildVersionSupportTopics() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Needs level 31 or higher, so a level-30 device supports Topics but not the newer callback.
     */
    public static boolean isBuildVersionSupportNewTopicsCallback() {
        return Build.VERSION.SDK_INT >= 31;
    }

    private static boolean isBuildVersionSupportsAttribution(int adServicesVersion) {
        return adServicesVersion >= 31;
    }

}
