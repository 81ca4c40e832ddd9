package com.ixtazo.minolix_sdk.exposed.listener;

import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;

/**
 * Callbacks for publication download progress, per-page completion, full completion and failure,
 * all keyed by content package id and publication id.
 */
public interface ReplicaDownloadListener {

    /**
     * Called periodically with download progress update event to notify the listening service of the current download progress.
     *
     * @param contentPackageId the id of the content package containing the publication that is downloading
     * @param publicationId the id of the publication that is downloading
     * @param overallFractionDone the progress of the download as a fraction (a number between 0 and 1)
     */
    void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float overallFractionDone);

    /**
     * Called when a publication page is downloaded and available in the cache.
     *
     * @param contentPackageId the id of the content package containing the publication that contains the page that finished downloading
     * @param publicationId the id of the publication that contains the page that finished downloading
     * @param pageNumber the page number of the page that finished downloading
     * @param totalPages the total amount of pages in this publication
     */
    void onPublicationPageDownloaded(int contentPackageId, int publicationId, int pageNumber, int totalPages);

    /**
     * Called when the full publications is downloaded and available in the cache.
     *
     * @param contentPackageId the id of the content package containing the publication that finished downloading
     * @param publicationId the id of the publication that finished downloading
     */
    void onPublicationDownloaded(int contentPackageId, int publicationId);

    /**
     * Called when a publication fails to download or an error occurred while saving the downloaded file.
     *
     * @param contentPackageId the id of the content package containing the publication that failed to download
     * @param publicationId the id of the publication that failed to download
     * @param e the error that occurred
     */
    void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException e);

}
