/*
 * Reports whether the running API level offers certain WebView settings, so callers only call
 * setters the platform has. Both checks compare Build.VERSION.SDK_INT with a fixed version code.
 */
package com.ixtazo.lib.ersdk;

import android.os.Build;

/**
 * Which WebView settings the device's API level offers.
 */
public class DeviceUtils {

    /**
     * Holds static checks only and is never instantiated.
     */
    private DeviceUtils() {}

    /** WebSettings.setAllowContentAccess came with API 11. */
    public static boolean isContentAccessSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** WebSettings.setAllowFileAccessFromFileURLs and setAllowUniversalAccessFromFileURLs came with API 16. */
    public static boolean isFileUrlAccessSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
