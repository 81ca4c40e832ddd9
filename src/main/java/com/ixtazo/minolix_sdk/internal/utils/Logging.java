/*
 * Thin wrappers over android.util.Log that use the calling class's simple name as the Android tag
 * and prefix the message with a method-level tag. The private constructor stops instantiation.
 */
package com.ixtazo.minolix_sdk.internal.utils;

import android.util.Log;

/**
 * Outils de logging
 */
public class Logging {

    /**
     * Constructeur privé
     */
    private Logging() {
        // Empty
    }

    /**
     * Logging de debug
     *
     * @param context La classe du contexte de logging
     * @param logTag Le tag
     * @param message Le message
     */
    public static <T> void logDebug(Class<T> context, String logTag, String message) {
        final String logFormat = "%s | %s";
        // For CommonQuery with tag "countPublicationsForContentPackage", this writes under tag
        // CommonQuery the text "countPublicationsForContentPackage | Content package 7 has 2
        // publications". A null context throws NullPointerException.
        Log.d(context.getSimpleName(), String.format(logFormat, logTag, message));
    }

    /**
     * Logging de verbose
     *
     * @param context La classe du contexte de logging
     * @param logTag Le tag
     * @param message Le message
     */
    public static <T> void logVerbose(Class<T> context, String logTag, String message) {
        final String logFormat = "%s | %s";
        Log.v(context.getSimpleName(), String.format(logFormat, logTag, message));
    }
}
