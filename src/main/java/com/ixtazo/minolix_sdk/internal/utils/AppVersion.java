/*
 * Reads the host app's versionName from the package manager through the application context held
 * by the SDK's internal singleton, so it works only once that singleton holds a context.
 */
package com.ixtazo.minolix_sdk.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;

/**
 * Version de l'application hôte
 */
public class AppVersion {

    private AppVersion() {
        // Empty
    }

    /**
     * Le versionName de l'application qui a initialisé le SDK, ou null s'il est introuvable
     */
    public static String getApplicationVersionName() {
        Context context = MinolixSDKInternal.getInstance().getApplicationContext();
        try {
            // Flags 0 asks only for the basic package info, which is enough to read versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is the only error turned into a return value, so callers must
            // handle null.
            return null;
        }
    }
}
