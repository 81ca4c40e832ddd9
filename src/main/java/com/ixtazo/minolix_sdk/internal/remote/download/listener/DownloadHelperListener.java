package com.ixtazo.minolix_sdk.internal.remote.download.listener;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;

public interface DownloadHelperListener {

    /**
     * Sentinel value -1 meaning "every download". Real content package ids are never negative, so
     * it cannot clash with one.
     */
    long LISTEN_FOR_ALL_DOWNLOADS = -1L;

    /**
     * Called when the download has finished
     */
    void onDownloadCompleted();

    /**
     * Called when the PDF part of a download has finished
     */
    void onPdfDownloadComplete();

    /**
     * Called when the items to download have finished
     */
    void onToDownloadComplete();

    /**
     * Called when the download failed.
     *
     * @param error The api exception
     */
    void onDownloadFailed(TWApiException error);

    /**
     * Called when the download progress changes
     *
     * @param overallProgress The progress of the download
     */
    void onDownloadProgress(float overallProgress, int contentPackageId, String currentFileName, int currentFileIndex, int totalFileCount);
}
