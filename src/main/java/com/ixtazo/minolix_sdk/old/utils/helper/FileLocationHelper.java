package com.ixtazo.minolix_sdk.old.utils.helper;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * Helper to work with file locations
 */
public class FileLocationHelper {

    private static final String TAG = FileLocationHelper.class.getSimpleName();

    /**
     * get a file directory that can be written to
     * this can be a storage directory on the sd card
     */
    public static File minolixBaseDirectory(Context context) {
        File[] externalFiles = ContextCompat.getExternalFilesDirs(context, null);
        // TODO: check if external sdcard is available, use first sdcard for now

        File result = externalFiles[0];

        // Create .noMedia file in the directory so this directory isn't indexed by the MediaStore
        File noMediaFile = new File(result, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static File splashAdvertiseImage (Context context) {
        File minolixBaseDirectory = minolixBaseDirectory(context);
        File splashFile = new File(minolixBaseDirectory, "splash_advertise.png");
        return splashFile;
    }

    /**
     * True only above 40 MB; the -1 returned on error therefore counts as no space.
     */
    public static boolean freeMemoryAvailable(Context context) {
        boolean freeMemoryAvailable;

        Log.e(TAG, "getAvailableSpaceInMB " + getAvailableSpaceInMB(context));
        if(getAvailableSpaceInMB(context) > 40) {
            freeMemoryAvailable = true;
        } else {
            freeMemoryAvailable = false;
        }

        return freeMemoryAvailable;
    }

    /**
     * Binary megabytes, rounded down; the long casts keep blocks times block size from overflowing
     * int. Any failure yields -1.
     */
    public static long getAvailableSpaceInMB(Context context) {
        long freeSpace = -1;

        try {
            final long SIZE_KB = 1024L;
            final long SIZE_MB = SIZE_KB * SIZE_KB;
            StatFs stat = new StatFs(minolixBaseDirectory(context).getPath());
            long availableSpace = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
            freeSpace = availableSpace / SIZE_MB;
        } catch (Exception e) {
            Log.w(TAG, "getAvailableSpaceInMB() exception: " + e.getMessage());
        }

        return freeSpace;
    }
}
