/*
 * Stores the downloaded SDK's path and md5 as strings in a private SharedPreferences file. Each
 * setter writes a single key; the getters return null until a value has been set.
 */
package com.ixtazo.lib.ersdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the path and the md5 of the downloaded JavaScript SDK.
 */
public class SdkPreferences {

    private static final String KEY_SDK_PATH = "sdk_path";
    private static final String KEY_MD5 = "md5";

    private final SharedPreferences preferences;

    public SdkPreferences(Context context) {
        // The preferences file is named after the package and is private to the app.
        preferences = context.getSharedPreferences("com.ixtazo.lib.ersdk", Context.MODE_PRIVATE);
    }

    public String getSdkPath() {
        // Returns null before any download has stored a path.
        return preferences.getString(KEY_SDK_PATH, null);
    }

    public void setSdkPath(String sdkPath) {
        // apply updates memory at once and writes to disk later, so a following getSdkPath already
        // sees the new value.
        preferences.edit().putString(KEY_SDK_PATH, sdkPath).apply();
    }

    public String getMd5() {
        return preferences.getString(KEY_MD5, null);
    }

    public void setMd5(String md5) {
        preferences.edit().putString(KEY_MD5, md5).apply();
    }
}
