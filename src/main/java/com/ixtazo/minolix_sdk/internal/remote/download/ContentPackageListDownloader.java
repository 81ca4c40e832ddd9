/*
 * Fetches the content package list through TWContentPackageDownloaderParser. It uses the download
 * token read from TWPreferencesHelper once at construction, so a token changed later is not picked
 * up by this instance.
 */
package com.ixtazo.minolix_sdk.internal.remote.download;

import android.content.Context;
import android.util.Log;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.TWContentPackageDownloaderParser;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

public class ContentPackageListDownloader {
    private static final String TAG = "ContentPackageListDL";

    private final Context context;
    private final String downloadToken;

    public ContentPackageListDownloader(Context context) {
        this.context = context;
        this.downloadToken = TWPreferencesHelper.getDownloadToken();
    }

    public boolean downloadContentPackageList() throws TWApiException {
        try {
            Log.d(TAG, "Downloading content package list");
            return new TWContentPackageDownloaderParser(context).downloadContentpackageList(downloadToken, context);
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
    }
}
