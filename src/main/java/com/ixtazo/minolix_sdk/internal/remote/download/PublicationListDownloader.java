/*
 * Fetches the publication list of one content package through DownloadHelperParser, using a
 * package id fixed at construction.
 */
package com.ixtazo.minolix_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.DownloadHelperParser;

public class PublicationListDownloader {

    private static final String TAG = "PublicationListDownloader";

    private final Context context;
    private final int contentPackageId;

    public PublicationListDownloader(Context context, int contentPackageId) {
        this.context = context;
        this.contentPackageId = contentPackageId;
    }

    /**
     * Any exception becomes a TWApiException built from the message alone, so the original
     * exception object is not passed on.
     */
    public boolean downloadPublicationList() throws TWApiException {
        try {
            return new DownloadHelperParser(context).downloadPublicationListForContentPackage(contentPackageId);
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
    }
}
