/*
 * Downloads one publication of a content package on a background thread and reports progress,
 * pages, completion and failure to a ReplicaDownloadListener on the main thread. download() runs
 * its steps in a fixed order: refresh the content package list, confirm the package is known to
 * ContentPackageHelper, open a session, authenticate, fetch the publication list, then pick the
 * publication and hand it to TWDownloadHelper. A TWApiException at any step stops the chain and is
 * reported as a failure. The contentPackageDownloadedPublication field is shared between two
 * sides: the worker thread rewrites it once the publication is resolved, and the posted callbacks
 * read it when they run.
 */
package com.ixtazo.minolix_sdk.internal.remote.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.minolix_sdk.internal.remote.download.listener.DownloadHelperListener;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWContentPackageNotFoundException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWParallelDownloadAttemptException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWPublicationNotFoundException;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

import java.util.List;

public final class ContentPackagePublicationDownloader {

    /**
     * This id means "the package's main publication"; getContentPackagePublication then matches on
     * isMain() instead of an id.
     */
    private static final int MAIN_PUBLICATION_ID = -1;

    private final Context context;
    private final Handler mainThreadHandler;
    private DownloadedPublication contentPackageDownloadedPublication;
    private final ReplicaDownloadListener downloadListener;
    private final DownloadType downloadType;

    /**
     * Bridges TWDownloadHelper callbacks to the notify methods. lastProgress and lastPage belong
     * to this single listener, so they persist across every download started by this instance.
     */
    private final DownloadHelperListener downloadHelperListener = new DownloadHelperListener() {

        private float lastProgress = 0;
        private int lastPage = 0;

        @Override
        public void onDownloadProgress(float progress, int totalToDownload, String mime, int pageNumber, int pageCount) {

            // Only changed values are forwarded. Progress arrives in percent, so 42.0 becomes 0.42
            // for the listener.
            if (lastProgress != progress) {
                lastProgress = progress;
                notifyPublicationDownloadProgressChanged(progress / 100.0f);
            }

            // lastPage starts at 0, so a first report of page 0 is not forwarded; after that, a
            // page is reported each time the number changes.
            if (lastPage != pageNumber) {
                notifyPublicationPageAvailable(pageNumber, pageCount);
                lastPage = pageNumber;
            }

        }

        @Override
        public void onPdfDownloadComplete() {}

        @Override
        public void onToDownloadComplete() {}

        @Override
        public void onDownloadCompleted() { notifyPublicationDownloadCompleted();}

        @Override
        public void onDownloadFailed(TWApiException exception) { notifyPublicationDownloadFailed(exception);}
    };

    public ContentPackagePublicationDownloader(Context context, int contentPackageId, ReplicaDownloadListener downloadListener, DownloadType downloadType) {
        this(context, contentPackageId, MAIN_PUBLICATION_ID, downloadListener, downloadType);
    }

    /**
     * The two ids are stored as content package id and publication id, the order in which the
     * getters in download() read them back.
     */
    public ContentPackagePublicationDownloader(Context context, int newspaperId, int editionId, ReplicaDownloadListener downloadListener, DownloadType downloadType) {
        this.context = context;
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.contentPackageDownloadedPublication = new DownloadedPublication(newspaperId, editionId);
        this.downloadListener = downloadListener;
        this.downloadType = downloadType;
    }

    public void download() {
        // The step objects are built on the calling thread; only their network calls run on the
        // worker thread.
        final ContentPackageListDownloader contentPackageListDownloader = new ContentPackageListDownloader(context);
        final DownloadSessionStarter downloadSessionStarter = new DownloadSessionStarter(context);
        final DownloadAuthenticator downloadAuthenticator = new DownloadAuthenticator(context, contentPackageDownloadedPublication.getContentPackageId(), downloadType);
        final PublicationListDownloader publicationListDownloader = new PublicationListDownloader(context, contentPackageDownloadedPublication.getContentPackageId());

        Thread thread = new Thread(() -> {
            try {
                contentPackageListDownloader.downloadContentPackageList();
                // The list download's boolean result is ignored; existence is checked through
                // ContentPackageHelper instead.
                if (!doesContentPackageExist()) {
                    throw new TWContentPackageNotFoundException(context, contentPackageDownloadedPublication.getContentPackageId());
                }
                downloadSessionStarter.startDownloadSession();
                downloadAuthenticator.authenticate();
                publicationListDownloader.downloadPublicationList();
                final ContentPackagePublication requestedPublication = getContentPackagePublication();
                if (requestedPublication == null) {
                    throw new TWPublicationNotFoundException(context, contentPackageDownloadedPublication.getContentPackageId(), contentPackageDownloadedPublication.getPublicationId());
                }
                // From here on, callbacks report the resolved id. A failure posted before this
                // point carries the requested id, which is -1 when the main publication was asked
                // for.
                contentPackageDownloadedPublication = new DownloadedPublication(contentPackageDownloadedPublication.getContentPackageId(), (int) requestedPublication.getPublicationID());
                TWDownloadHelper.getInstance(context).startDownloadPublication(requestedPublication, downloadType, downloadHelperListener);
            } catch (TWApiException e) {
                notifyPublicationDownloadFailed(e);
            }
        });
        thread.start();
    }

    private boolean doesContentPackageExist() {
        return (ContentPackageHelper.contentPackageForContentPackageId(contentPackageDownloadedPublication.getContentPackageId(), context) != null);
    }

    private ContentPackagePublication getContentPackagePublication() {
        final List<ContentPackagePublication> publications = ContentPackageHelper.getContentPackagePublications(contentPackageDownloadedPublication.getContentPackageId());
        if (publications != null) {
            // With -1, the first publication flagged main wins; otherwise, the first one with an
            // equal id wins. A null list or no match yields null.
            boolean anyPublication = (contentPackageDownloadedPublication.getPublicationId() == MAIN_PUBLICATION_ID);
            for (final ContentPackagePublication publication : publications) {
                if ((anyPublication && publication.isMain())
                        || (!anyPublication && publication.getPublicationID() == contentPackageDownloadedPublication.getPublicationId())) {
                    return publication;
                }
            }
        }
        return null;
    }

    /**
     * Each notify method posts to the main looper and reads the shared field when the post runs,
     * not when it was queued.
     */
    private void notifyPublicationPageAvailable(int pageNumber, int pageCount) {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationPageDownloaded(contentPackageDownloadedPublication.getContentPackageId(), contentPackageDownloadedPublication.getPublicationId(), pageNumber, pageCount);
            }
        });
    }

    private void notifyPublicationDownloadCompleted() {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {

                downloadListener.onPublicationDownloaded(contentPackageDownloadedPublication.getContentPackageId(), contentPackageDownloadedPublication.getPublicationId());
            }
        });
    }

    private void notifyPublicationDownloadProgressChanged(final float progress) {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationDownloadProgressChanged(contentPackageDownloadedPublication.getContentPackageId(), contentPackageDownloadedPublication.getPublicationId(), progress);
            }
        });
    }

    private void notifyPublicationDownloadFailed(final TWApiException exc) {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationDownloadFailed(contentPackageDownloadedPublication.getContentPackageId(), contentPackageDownloadedPublication.getPublicationId(), new ReplicaReaderException(exc));
            }
        });
    }

    /**
     * Reports a parallel-download failure through the same main-thread path without starting any
     * work.
     */
    public void reportParallelDownloadAttempt() {
        notifyPublicationDownloadFailed(new TWParallelDownloadAttemptException(context));
    }

    /**
     * Returns the requested ids until download() resolves the publication, then the resolved
     * publication id.
     */
    public DownloadedPublication currentlyDownloadingPublication() {
        return contentPackageDownloadedPublication;
    }
}
