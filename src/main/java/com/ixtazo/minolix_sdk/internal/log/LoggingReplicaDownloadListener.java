/*
 * Wraps an optional ReplicaDownloadListener and writes download progress, success and failure to
 * MinolixLogger.download, each tagged with a LogEvent action. After logging, it forwards the same
 * call to the wrapped listener when that listener is not null, so logging always happens before
 * delegation. Progress logging is throttled by a per-instance threshold index that is never reset.
 * As a result, one instance logs at most five progress entries over its lifetime.
 */
package com.ixtazo.minolix_sdk.internal.log;

import com.minolix.sdk.logging.MinolixLogParams;
import com.minolix.sdk.logging.MinolixLogger;
import com.minolix.sdk.logging.model.ErrorData;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;

import java.util.Collections;

/**
 * Logging implementation of {@link ReplicaDownloadListener} which logs download events and delegates to the wrapped {@link ReplicaDownloadListener}.
 */
public class LoggingReplicaDownloadListener implements ReplicaDownloadListener {
    @Override
    public void onPublicationPageDownloaded(int contentPackageId, int publicationId, int page, int pageCount) {
        // Ignore
    }

    private final ReplicaDownloadListener replicaDownloadListener;
    private final MinolixLogParams minolixLogParams;
    private final MinolixLogger logger;
    /**
     * These fractions are compared directly with percentage, so a caller passing 25.0 instead of
     * 0.25 would meet every remaining threshold.
     */
    private static final float[] PROGRESS_LOG_THRESHOLD = new float[] {0.0f, 0.25f, 0.5f, 0.75f, 1.0f};
    private int currentProgressThresholdIndex = 0;

    public LoggingReplicaDownloadListener(
            MinolixLogParams minolixLogParams,
            ReplicaDownloadListener replicaDownloadListener
    ) {
        this.replicaDownloadListener = replicaDownloadListener;
        this.minolixLogParams = minolixLogParams;
        this.logger = MinolixLogger.download;
    }

    @Override
    public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float percentage) {
        // At most one threshold is passed per call. With 0.1, 0.9 and then 0.9 again, the first
        // call logs and moves to index 1, the second logs and moves to 2, and the third logs again
        // because 0.9 still meets 0.5.
        if (
                currentProgressThresholdIndex < PROGRESS_LOG_THRESHOLD.length &&
                        percentage >= PROGRESS_LOG_THRESHOLD[currentProgressThresholdIndex]
        ) {
            // Log on every 25% of the progress
            logger.debug(
                    "Download Progress",
                    minolixLogParams.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_PROGRESS.event).withExtras(Collections.singletonMap("progress", String.valueOf(percentage)))
            );
            currentProgressThresholdIndex++;
        }

        if (replicaDownloadListener != null) {
            replicaDownloadListener.onPublicationDownloadProgressChanged(contentPackageId, publicationId, percentage);
        }
    }

    @Override
    public void onPublicationDownloaded(int contentPackageId, int publicationId) {
        logger.info("Download Finished", minolixLogParams.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_SUCCESS.event));

        if (replicaDownloadListener != null) {
            replicaDownloadListener.onPublicationDownloaded(contentPackageId, publicationId);
        }
    }

    @Override
    public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException exception) {
        // The exception's error code is used twice: in the ErrorData and as the "error" extra.
        logger.error(
                "Download Failed",
                new ErrorData(exception, exception.getErrorCode(), null),
                minolixLogParams.withEventAction(LogEvent.DOWNLOAD_ERROR.event).withExtras(Collections.singletonMap("error", exception.getErrorCode()))
        );

        if (replicaDownloadListener != null) {
            replicaDownloadListener.onPublicationDownloadFailed(contentPackageId, publicationId, exception);
        }
    }
}
