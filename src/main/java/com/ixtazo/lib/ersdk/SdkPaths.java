/*
 * Builds the on-device paths for the downloaded SDK under the app's private files directory.
 * getSdkDir creates the ersdk directory on demand; the survey file path is derived from it.
 */
package com.ixtazo.lib.ersdk;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded SDK lives: sdk.zip is unpacked in {@link #getSdkDir(Context)}, next to it the
 * JavaScript SDK file and the survey page.
 */
public class SdkPaths {

    private SdkPaths() {}

    public static File getSdkDir(Context context) {
        File dir = new File(context.getFilesDir(), "ersdk");
        // If the directory can't be made, that is only logged: the File is still returned, and
        // later reads or writes there will fail.
        if (!dir.exists() && !dir.mkdirs()) {
            SdkLog.error("ErSDK.SdkPaths", "Can not create dir " + dir);
        }
        return dir;
    }

    public static File getSurveyIndexFile(Context context) {
        // Resolves to files/ersdk/survey/index.html; calling this also creates the ersdk directory
        // if it is missing.
        return new File(getSdkDir(context), "survey/index.html");
    }
}
