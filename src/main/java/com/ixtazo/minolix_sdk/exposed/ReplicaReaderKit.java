/*
 * Public entry point of the reader SDK. It is a process-wide singleton that initialize() creates
 * only after ReplicaReaderConfigurator holds the four required configuration objects. initialize()
 * then registers the analytics engines, and the constructor initializes MinolixSDKInternal and
 * auto-archives downloaded editions. Foreground and client-managed background downloads run at
 * once through one ContentPackagePublicationDownloader held in sdkDownloader, and
 * internalDownloadListener fans its callbacks out to the registered listeners. Background
 * downloads are instead enqueued as unique WorkManager work. The remaining members query or delete
 * stored publications through database helpers, or rebuild the API configuration when a token
 * changes.
 */
package com.ixtazo.minolix_sdk.exposed;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.minolix.sdk.logging.MinolixLogParams;
import com.minolix.sdk.logging.MinolixLogger;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaBackgroundDownloadConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaERConfiguration;
import com.ixtazo.minolix_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.minolix_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.listener.impl.ReplicaDownloadListenerAdapter;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.minolix_sdk.exposed.ui.root.ReplicaReaderState;
import com.ixtazo.minolix_sdk.internal.IMinolixSDK;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.internal.analytics.engine.EngageReadersReaderAnalyticsEngine;
import com.ixtazo.minolix_sdk.internal.analytics.engine.OpenNewspaperAnalyticsEngine;
import com.ixtazo.minolix_sdk.internal.local.remover.AllContentPackagePublicationsPurger;
import com.ixtazo.minolix_sdk.internal.local.remover.ContentPackagePublicationAutoArchiver;
import com.ixtazo.minolix_sdk.internal.local.remover.ContentPackagePublicationPurger;
import com.ixtazo.minolix_sdk.internal.log.LogEvent;
import com.ixtazo.minolix_sdk.internal.log.LoggingReplicaDownloadListener;
import com.ixtazo.minolix_sdk.internal.remote.download.ContentPackagePublicationDownloader;
import com.ixtazo.minolix_sdk.internal.worker.BackgroundDownloadWorker;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class ReplicaReaderKit implements IMinolixSDK {

    /**
     * Tag put on every background download request, so isBackgroundDownloadScheduled can look up
     * pending work by tag.
     */
    private static final String AUTO_DOWNLOAD_TAG = "AUTO_DOWNLOAD_TAG";
    /**
     * Unique work name. Together with ExistingWorkPolicy.KEEP, a second enqueue is dropped while
     * earlier work under this name is still pending.
     */
    private static final String AUTO_DOWNLOAD_WORK_ID = "AUTO_DOWNLOAD_WORK_ID";

    /**
     * Written once by initialize() under the class lock and never cleared, so a second
     * initialize() call always throws.
     */
    private static ReplicaReaderKit sInstance;

    /** application context used by the SDK */
    private final Context                               applicationContext;

    /** content package download listeners */
    private final List<ReplicaDownloadListener>         sdkDownloadListeners;

    /**
     * Receives every callback of the current downloader and forwards it to each registered
     * listener. Each method iterates over a copy of sdkDownloadListeners, so a listener may remove
     * itself during notification, as the download logger does, without a
     * ConcurrentModificationException.
     */
    private final ReplicaDownloadListener               internalDownloadListener = new ReplicaDownloadListener() {
        @Override
        public void onPublicationDownloaded(int contentPackageId, int publicationId) {
            // Clearing the downloader before notifying makes currentlyDownloadingPublication()
            // return null, so a listener reacting to completion can start the next download from
            // inside this callback.
            sdkDownloader = null;
            List<ReplicaDownloadListener> localSdkDownloadListeners = new ArrayList<>(sdkDownloadListeners);
            for (int i = 0; i< localSdkDownloadListeners.size(); i++) {
                localSdkDownloadListeners.get(i).onPublicationDownloaded(contentPackageId, publicationId);
            }
        }

        @Override
        public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId,
                                                         float progress) {
            List<ReplicaDownloadListener> localSdkDownloadListeners = new ArrayList<>(sdkDownloadListeners);
            for (int i = 0; i< localSdkDownloadListeners.size(); i++) {
                localSdkDownloadListeners.get(i).onPublicationDownloadProgressChanged(
                    contentPackageId, publicationId, progress);
            }
        }

        @Override
        public void onPublicationPageDownloaded(int contentPackageId, int publicationId,
                int totalDownloadedPages, int totalPages) {
            List<ReplicaDownloadListener> localSdkDownloadListeners = new ArrayList<>(sdkDownloadListeners);
            for (int i = 0; i< localSdkDownloadListeners.size(); i++) {
                localSdkDownloadListeners.get(i).onPublicationPageDownloaded(
                    contentPackageId, publicationId, totalDownloadedPages, totalPages);
            }
        }

        @Override
        public void onPublicationDownloadFailed(int contentPackageId, int publicationId,
                ReplicaReaderException exception) {
            // A failed download also clears the downloader, so a retry can start; failure and
            // success are the only two callbacks that end a download. A refused parallel attempt
            // ends none: the running download stays the current one.
            if (!applicationContext.getString(R.string.twp_download_failed_parallel_attempt).equals(exception.getMessage())) {
                sdkDownloader = null;
            }
            List<ReplicaDownloadListener> localSdkDownloadListeners = new ArrayList<>(sdkDownloadListeners);
            for (int i = 0; i< localSdkDownloadListeners.size(); i++) {
                localSdkDownloadListeners.get(i).onPublicationDownloadFailed(
                    contentPackageId, publicationId, exception);
            }
        }
    };

    /** ongoing content package publication download */
    private ContentPackagePublicationDownloader         sdkDownloader;

    /**
     * Private so that the instance is only created by initialize(), after all configuration checks
     * have passed. MinolixSDKInternal is initialized before auto-archiving runs.
     */
    private ReplicaReaderKit (Context appContext) {
        applicationContext = appContext;
        sdkDownloadListeners = new ArrayList<>();

        // initialize the (singleton) MinolixSDKInternal
        MinolixSDKInternal.initialize(appContext);

        // auto-archive existing downloaded editions
        ContentPackagePublicationAutoArchiver autoArchiver = new ContentPackagePublicationAutoArchiver(appContext);
        // Runs synchronously inside initialize()'s class lock, before sInstance is assigned, so
        // getInstance() cannot be reached until archiving has finished.
        autoArchiver.autoArchiveContentPackagePublications();
    }

    //----------------------------------------------------------------------------------------------
    // SDK initialization
    //----------------------------------------------------------------------------------------------

    public static synchronized void initialize(Context appContext) {
        // already initialized?
        if (sInstance != null) {
            // No reset path exists, so the SDK can be initialized only once per process.
            throw new IllegalStateException("MinolixSDK already initialized");
        }

        // validate ReplicaApiConfiguration
        if (ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration() == null) {
            throw new IllegalStateException(
                    String.format("There is no %s object configured for the MinolixSDK. " +
                            "Please create one and link it to the ReplicaReaderConfigurator instance " +
                            "before calling ReplicaReaderKit.initialize()",
                            "ReplicaApiConfiguration"));
        }

        // validate ReplicaReaderStyle
        if (ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle() == null) {
            throw new IllegalStateException(
                    String.format("There is no %s object configured for the MinolixSDK. " +
                            "Please create one and link it to the ReplicaReaderConfigurator instance " +
                            "before calling ReplicaReaderKit.initialize()",
                            "ReplicaReaderStyle"));
        }

        // validate ReplicaReaderConfiguration
        if (ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration() == null) {
            throw new IllegalStateException(
                    String.format("There is no %s object configured for the MinolixSDK. " +
                                    "Please create one and link it to the ReplicaReaderConfigurator instance " +
                                    "before calling ReplicaReaderKit.initialize()",
                            "ReplicaReaderConfiguration"));
        }

        // validate ReplicaBackgroundDownloadConfiguration
        if (ReplicaReaderConfigurator.getInstance().getReplicaBackgroundDownloadConfiguration() == null) {
            throw new IllegalStateException(
                    String.format("There is no %s object configured for the MinolixSDK. " +
                                    "Please create one and link it to the ReplicaReaderConfigurator instance " +
                                    "before calling ReplicaReaderKit.initialize()",
                            "ReplicaBackgroundDownloadConfiguration"));
        }

        // register the Engage Readers analytics engine if configured
        ReplicaERConfiguration replicaERConfiguration =
                ReplicaReaderConfigurator.getInstance().getReplicaERConfiguration();
        // The Engage Readers configuration is optional. When it is absent, only the OpenNewspaper
        // engine is registered.
        if (replicaERConfiguration != null) {
            // The shared engine is given its tag before it is added to the analytics manager.
            EngageReadersReaderAnalyticsEngine.getInstance().initWithErTag(appContext, replicaERConfiguration.getTag());
            ReaderAnalyticsManager.getInstance().addAnalyticsEngine(EngageReadersReaderAnalyticsEngine.getInstance());
        }

        // add OpenNewspaper analytics engine
        ReaderAnalyticsManager.getInstance().addAnalyticsEngine(new OpenNewspaperAnalyticsEngine(appContext));

        // Assigned only after the constructor has returned. If the constructor throws, sInstance
        // stays null.
        sInstance = new ReplicaReaderKit(appContext);
    }

    /**
     * Synchronized on the same class lock as initialize(), so a caller never sees sInstance while
     * initialize() is still running.
     */
    public static synchronized ReplicaReaderKit getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("MinolixSDK is not initialized. Call MinolixSDK.initialize() first");
        }

        return sInstance;
    }

    //----------------------------------------------------------------------------------------------
    // Listeners
    //----------------------------------------------------------------------------------------------

    /**
     * Configure an implementation of ReplicaAnalyticsListener to receive callbacks for analytics events
     * @param analyticsListener implementation of ReplicaAnalyticsListener
     */
    @Override
    public void setAnalyticsListener(ReplicaAnalyticsListener analyticsListener) {
        // Delegates to MinolixSDKInternal, which the constructor initialized, so this works on any
        // instance obtained through getInstance().
        MinolixSDKInternal.getInstance().setAnalyticsListener(analyticsListener);
    }

    /**
     * Add download listener
     * Content package download listeners are invoked for all content package publication
     * download-related callbacks.
     * @param downloadListener download listener instance
     */
    @Override
    public void addDownloadListener(ReplicaDownloadListener downloadListener) {
        // Plain ArrayList with no duplicate check. A listener added twice is notified twice per
        // event.
        sdkDownloadListeners.add(downloadListener);
    }

    /**
     * Remove download listener
     * @param downloadListener download listener instance
     */
    @Override
    public void removeDownloadListener(ReplicaDownloadListener downloadListener) {
        // Removes only the first matching entry and does nothing if the listener is not
        // registered.
        sdkDownloadListeners.remove(downloadListener);
    }

    //----------------------------------------------------------------------------------------------
    // Download operations
    //----------------------------------------------------------------------------------------------

    /**
     * Starts the download of a specific content package publication.
     * Background downloads are scheduled as work; the other types start immediately.
     * @param contentPackageId content package identifier
     * @param publicationId edition identifier
     * @param downloadType download type
     */
    @Override
    public void downloadPublication(int contentPackageId, int publicationId, DownloadType downloadType) {
        // A null downloadType makes this enum switch throw a NullPointerException.
        switch (downloadType) {
            case FOREGROUND:
            case CLIENT_MANAGED_BACKGROUND: {
                startDownload(contentPackageId, publicationId, downloadType);
                break;
            }
            case BACKGROUND: {
                scheduleBackgroundDownloadWorker(contentPackageId, publicationId);
                break;
            }
        }
    }

    @Override
    public void downloadMainPublication(int contentPackageId, DownloadType downloadType) {
        switch (downloadType) {
            case FOREGROUND:
            case CLIENT_MANAGED_BACKGROUND: {
                // A null publicationId selects the downloader constructor that downloads the
                // content package's main publication.
                startDownload(contentPackageId, null, downloadType);
                break;
            }
            case BACKGROUND: {
                // Passing null here makes the background worker input carry 0 as the publication
                // id.
                scheduleBackgroundDownloadWorker(contentPackageId, null);
                break;
            }
        }
    }

    /**
     * Public, but not part of IMinolixSDK. Only one download runs at a time. For example, a second
     * call while publication 7 is downloading is rejected here and dropped, not queued.
     */
    public void startDownload(int contentPackageId, Integer publicationId, DownloadType downloadType) {
        // if a download is already in progress, ignore further download requests
        if (currentlyDownloadingPublication() != null) {
            // The request is refused by having the running downloader report the parallel attempt.
            // Because internalDownloadListener leaves sdkDownloader set for that failure, the
            // running download stays current.
            sdkDownloader.reportParallelDownloadAttempt();
            return;
        }

        // Only client-managed background downloads get a per-download logging listener. Foreground
        // downloads are not logged this way.
        if (downloadType == DownloadType.CLIENT_MANAGED_BACKGROUND) {
            // Registered before the downloader is created, so the logger hears every callback of
            // this download.
            addDownloadLogger(contentPackageId, publicationId, downloadType);
        }

        // start download operation
        if (publicationId == null) {
            sdkDownloader = new ContentPackagePublicationDownloader(
                applicationContext, contentPackageId, internalDownloadListener, downloadType);
        } else {
            sdkDownloader = new ContentPackagePublicationDownloader(
                applicationContext, contentPackageId, publicationId, internalDownloadListener, downloadType);
        }
        // sdkDownloader is assigned before download() starts. A completion delivered during
        // download() therefore clears the field, instead of being overwritten by a later
        // assignment.
        sdkDownloader.download();
    }

    /**
     * Registers a logging listener for one download. It removes itself on success or failure (not
     * on a refused parallel attempt, which leaves the download running), which is safe because
     * notification iterates over a copy of the listener list.
     */
    private void addDownloadLogger(int contentPackageId, Integer publicationId, DownloadType downloadType) {
        // The same log parameters back both the start event below and the logging listener's own
        // events.
        MinolixLogParams logParams = new MinolixLogParams(
                contentPackageId,
                publicationId,
                TWPreferencesHelper.getDownloadToken(),
                downloadType.toString());

        // A one-element array lets the anonymous adapter refer to the logging listener that wraps
        // it, which does not yet exist when the adapter is created.
        final LoggingReplicaDownloadListener[] logger = new LoggingReplicaDownloadListener[1];
        LoggingReplicaDownloadListener loggingReplicaDownloadListener = logger[0] =
                new LoggingReplicaDownloadListener(logParams, new ReplicaDownloadListenerAdapter() {
                            @Override
                            public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException exception) {
                                // internalDownloadListener updates sdkDownloader before notifying.
                                // A null value here therefore means the failure ended the
                                // download, while a refused parallel attempt finds it still set
                                // and keeps the logger.
                                if (sdkDownloader == null) ReplicaReaderKit.this.removeDownloadListener(logger[0]);
                            }

                            @Override
                            public void onPublicationDownloaded(int contentPackageId, int publicationId) {
                                // A finished download always ends this logger's job, so it removes
                                // itself unconditionally.
                                ReplicaReaderKit.this.removeDownloadListener(logger[0]);
                            }
                        });
        MinolixLogger.download.info(
                "Download Started",
                logParams.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_START.event)
        );
        // Added after the start event is logged, so the start event comes first among this
        // download's log events.
        addDownloadListener(loggingReplicaDownloadListener);
    }

    /**
     * Blocks the calling thread on the WorkManager future. It returns true if any tagged work is
     * still enqueued, running or blocked. A cancelled, interrupted or failed lookup is printed and
     * treated as nothing scheduled.
     */
    private boolean isBackgroundDownloadScheduled() {
        WorkManager workManager = WorkManager.getInstance(applicationContext);
        ListenableFuture<List<WorkInfo>> workInfos = workManager.getWorkInfosByTag(AUTO_DOWNLOAD_TAG);
        List<WorkInfo> workInfoList = null;
        try {
            workInfoList = workInfos.get();

            for (WorkInfo workInfo : workInfoList) {
                if (!workInfo.getState().isFinished()) return true;
            }
        } catch (CancellationException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void scheduleBackgroundDownloadWorker(int contentPackageId, Integer publicationId) {
        // initialize() already required this configuration. This re-check throws if the
        // configurator returns null when the request is made.
        ReplicaBackgroundDownloadConfiguration backgroundDownloadConfiguration =
                ReplicaReaderConfigurator.getInstance().getReplicaBackgroundDownloadConfiguration();

        if (backgroundDownloadConfiguration == null) {
            throw new IllegalStateException("Starting background download, but configuration is not set. "
                    + "Configure background download by using ReplicaReaderConfigurator.setReplicaBackgroundDownloadConfiguration()");
        }

        MinolixLogger downloadLogger = MinolixLogger.download;
        MinolixLogParams minolixLogParams = new MinolixLogParams(
                contentPackageId,
                publicationId,
                TWPreferencesHelper.getDownloadToken(),
                DownloadType.BACKGROUND.toString());

        // Logged before the validity checks, so rejected requests still leave a request event,
        // followed by an invalid event.
        downloadLogger.info(
                "Background download requested",
                minolixLogParams.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_REQUEST.event)
        );

        // The tag check only rejects the request early. The unique-work KEEP policy below would
        // also drop it.
        if (isBackgroundDownloadScheduled()) {
            downloadLogger.warn("Already in progress", minolixLogParams.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_INVALID.event));
            return;
        }

        // A null publicationId means the main publication, so the matching downloaded check is
        // used. Either way, an edition already on disk is not scheduled again.
        if ((publicationId == null && isMainPublicationDownloaded(contentPackageId)) ||
                (publicationId != null && isPublicationDownloaded(contentPackageId, publicationId))) {
            downloadLogger.warn("Already downloaded", minolixLogParams.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_INVALID.event));
            return;
        }

        Constraints.Builder constraintsBuilder = new Constraints.Builder();

        // With unmetered required, the work waits for an unmetered network. Otherwise any
        // connected network satisfies it.
        if (backgroundDownloadConfiguration.isRequireUnmeteredNetwork()) {
            constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
        } else {
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        }

        constraintsBuilder
                .setRequiresBatteryNotLow(backgroundDownloadConfiguration.isRequireBatteryNotLow())
                .setRequiresStorageNotLow(backgroundDownloadConfiguration.isRequireStorageNotLow());
        // WorkManager's linear backoff multiplies 10 seconds by the attempt count, so retries wait
        // roughly 10, 20, then 30 seconds.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackgroundDownloadWorker.class)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .setConstraints(constraintsBuilder.build())
                .setInputData(
                        new Data.Builder()
                                .putInt(BackgroundDownloadWorker.ARG_CONTENT_PACKAGE_ID, contentPackageId)
                                .putInt(BackgroundDownloadWorker.ARG_PUBLICATION_ID, publicationId == null ? 0 : publicationId)
                                .build())
                .addTag(AUTO_DOWNLOAD_TAG)
                .build();

        WorkManager workManager = WorkManager.getInstance(applicationContext);
        // KEEP means that if work under this unique name is still pending, this new request is
        // discarded.
        workManager.enqueueUniqueWork(AUTO_DOWNLOAD_WORK_ID, ExistingWorkPolicy.KEEP, request);
    }

    @Override
    public boolean isPublicationDownloaded(int contentPackageId, int publicationId) {
        // The record is looked up by the content package and publication pair.
        ContentPackagePublication contentPackagePublication =
            ContentPackageHelper.getContentPackagePublication(
                    new DownloadedPublication(contentPackageId, publicationId));
        // A missing record counts as not downloaded, as does a record whose downloaded flag is
        // false.
        if (contentPackagePublication == null) return false;
        return contentPackagePublication.getDownloaded();
    }

    @Override
    public boolean isMainPublicationDownloaded(int contentPackageId) {
        ContentPackagePublication contentPackagePublication =
            ContentPackageHelper.getMainContentPackagePublication(contentPackageId);
        // A content package with no main publication record reports false.
        if (contentPackagePublication == null) return false;
        return contentPackagePublication.getDownloaded();
    }

    @Override
    public void deletePublication(int contentPackageId, int publicationId, DeletePublicationCallback callback) {
        // A new purger is made per call. The result reaches the caller only through the callback.
        ContentPackagePublicationPurger contentPackagePublicationPurger = new
            ContentPackagePublicationPurger(applicationContext);
        contentPackagePublicationPurger.deleteContentPackagePublication(
            new DownloadedPublication(contentPackageId, publicationId), callback);
    }

    @Override
    public void deleteAllPublications(DeleteAllPublicationsCallback callback) {
        AllContentPackagePublicationsPurger allContentPackagePublicationsPurger =
            new AllContentPackagePublicationsPurger(applicationContext);
        // Removes every downloaded publication through a new purger, reporting through the
        // callback.
        allContentPackagePublicationsPurger.deleteAllContentPackagePublications(callback);
    }

    @Override
    public List<DownloadedPublication> getDownloadedPublications() {
        List<ContentPackagePublication> dbContentPackagePublications =
            ContentPackageHelper.getAllDownloadedContentPackagePublications();

        List<DownloadedPublication> contentPackagePublications = new ArrayList<>();
        // A null result from the database helper yields an empty list, so this method returns an
        // empty list rather than null.
        if (dbContentPackagePublications != null) {
            for (int i = 0; i< dbContentPackagePublications.size(); i++) {
                ContentPackagePublication p = dbContentPackagePublications.get(i);

                // add model entry
                contentPackagePublications.add(
                    new DownloadedPublication(
                        (int)p.getContentPackageID(), (int)p.getPublicationID(),
                        PublicationHelper.getPublicationDateForPublication(p, applicationContext),
                        PublicationHelper.getThumbnailUrlForPublication(p, applicationContext),
                        PublicationHelper.getDownloadTokenForPublication(p, applicationContext)));
            }
        }

        return contentPackagePublications;
    }

    @Override
    public DownloadedPublication currentlyDownloadingPublication() {
        // The field is read once into a local, so a callback clearing sdkDownloader between the
        // null check and the call cannot cause a NullPointerException.
        ContentPackagePublicationDownloader downloader = sdkDownloader;
        if (downloader == null) return null;
        return downloader.currentlyDownloadingPublication();
    }

    @Override
    public boolean isPublicationInForeground() {
        // Reports the reader UI's foreground state, which this class does not track itself.
        return ReplicaReaderState.getInstance().isReaderInForeground();
    }

    @Override
    public boolean deviceSupportsTwoPages() {
        // Two-page layout support is decided only by whether the device is detected as a tablet.
        return TWUtils.isTablet(applicationContext);
    }

    @Override
    public void setAccessToken(String tokenValue) {
        ReplicaReaderConfigurator replicaReaderConfigurator = ReplicaReaderConfigurator.getInstance();
        // A new configuration is built from the current one with only the access token set, and it
        // replaces the configurator's configuration.
        ReplicaApiConfiguration updatedConfig = new ReplicaApiConfiguration
                .Builder(replicaReaderConfigurator.getReplicaApiConfiguration())
                .accessToken(tokenValue)
                .build();
        replicaReaderConfigurator.setReplicaApiConfiguration(updatedConfig);
    }

    @Override
    public void setRegionToken(String regionTokenValue) {
        ReplicaReaderConfigurator replicaReaderConfigurator = ReplicaReaderConfigurator.getInstance();
        // Same rebuild-and-replace as setAccessToken, but setting only the region token.
        ReplicaApiConfiguration updatedConfig = new ReplicaApiConfiguration
                .Builder(replicaReaderConfigurator.getReplicaApiConfiguration())
                .regionToken(regionTokenValue)
                .build();
        replicaReaderConfigurator.setReplicaApiConfiguration(updatedConfig);
    }

    @Override
    public int downloadedPagesCountForPublication(int publicationId) {
        // The helper's page count is narrowed to int, and publicationId alone identifies the
        // publication here.
        return (int) PublicationHelper.downloadedPagesCountForPublicationID(publicationId);
    }
}
