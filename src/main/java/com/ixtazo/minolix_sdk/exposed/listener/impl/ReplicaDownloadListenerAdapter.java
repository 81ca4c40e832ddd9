/*
 * Implements every ReplicaDownloadListener callback as an empty method, so a subclass overrides
 * only the download events it needs and silently ignores the rest.
 */
package com.ixtazo.minolix_sdk.exposed.listener.impl;

import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;

public abstract class ReplicaDownloadListenerAdapter implements ReplicaDownloadListener {
    @Override
    public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float overallFractionDone) {
        // no impl
    }

    @Override
    public void onPublicationPageDownloaded(int contentPackageId, int publicationId, int pageNumber, int totalPages) {
        // no impl
    }

    @Override
    public void onPublicationDownloaded(int contentPackageId, int publicationId) {
        // no impl
    }

    /**
     * Failures are dropped here too, so a subclass that must react to download errors has to
     * override this method itself.
     */
    @Override
    public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException e) {
        // no impl
    }
}
