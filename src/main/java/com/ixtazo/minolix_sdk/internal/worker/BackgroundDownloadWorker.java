/*
 * Runs one publication download as a WorkManager job shown in the foreground. doWork first builds
 * the ongoing notification from the configured background-download settings and passes it to
 * setForegroundAsync, then calls download on the worker thread. download registers a listener with
 * the ReplicaReaderKit singleton, starts the download and blocks on a ConditionVariable until the
 * completed or failed callback opens it. Progress callbacks update both the worker's progress data
 * and the notification, and the terminal callbacks set the flag that decides success or failure.
 * createForegroundInfo must run before download because the progress callback uses the builder it
 * assigns.
 */
package com.ixtazo.minolix_sdk.internal.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.minolix.sdk.logging.MinolixLogParams;
import com.minolix.sdk.logging.MinolixLogger;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderKit;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaBackgroundDownloadConfiguration;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.minolix_sdk.internal.log.LogEvent;
import com.ixtazo.minolix_sdk.internal.log.LoggingReplicaDownloadListener;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackgroundDownloadWorker extends Worker {

    private static final String TAG = "BackgroundDownloadWorker";

    /**
     * Key for a float progress fraction in the worker's progress Data, starting at 0 from the
     * constructor.
     */
    public static final String PROGRESS = "PROGRESS";

    public static final String ARG_CONTENT_PACKAGE_ID = "CONTENT_PACKAGE_ID";
    public static final String ARG_PUBLICATION_ID = "PUBLICATION_ID";

    private final NotificationManager notificationManager;
    /**
     * Assigned by createForegroundInfo and reused by the progress callback, so it is null before
     * doWork runs.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Starts open; it is closed just before the download starts and opened again by the completed
     * or failed callback.
     */
    private final ConditionVariable downloadLock = new ConditionVariable(true);
    /**
     * Stays false unless the completed callback sets it, and it is read only after the lock has
     * been reopened.
     */
    private final AtomicBoolean downloadStatus = new AtomicBoolean(false);

    public BackgroundDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Publishes 0 progress immediately, so observers see a value before doWork runs.
        setProgressAsync(new Data.Builder().putFloat(PROGRESS, 0).build());
    }

    @Override
    @NonNull
    public Result doWork() {
        // Throws IllegalStateException when no background configuration is set, which propagates
        // out of doWork before any download is started.
        ForegroundInfo foregroundInfo = createForegroundInfo();
        setForegroundAsync(foregroundInfo);
        return download();
    }

    @NonNull
    private ForegroundInfo createForegroundInfo() {
        Context context = getApplicationContext();
        ReplicaBackgroundDownloadConfiguration backgroundDownloadConfig = ReplicaReaderConfigurator.getInstance().getReplicaBackgroundDownloadConfiguration();
        if (backgroundDownloadConfig == null) {
            throw new IllegalStateException("Starting background download, but configuration is not set. Configure background download by using ReplicaReaderConfigurator.setReplicaBackgroundDownloadConfiguration()");
        }
        String channelId = backgroundDownloadConfig.getNotificationChannelId();
        String channelName = context.getString(backgroundDownloadConfig.getNotificationChannelNameResId());
        String notificationTitle = context.getString(backgroundDownloadConfig.getNotificationTitleResId());
        String notificationContent = context.getString(backgroundDownloadConfig.getNotificationContentResId());
        // Channels exist only from API 26, so older versions skip registration and use the
        // builder's channel id alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setTicker(notificationTitle)
                .setSmallIcon(backgroundDownloadConfig.getNotificationIconResId())
                .setProgress(100, 0, true)
                .setOngoing(true);

        // Uses the same id as the notify call in the progress callback, so each update replaces
        // this foreground notification.
        int foregroundServiceId = 1;
        return new ForegroundInfo(foregroundServiceId, notificationBuilder.build());
    }

    private Result download() {
        Log.d(TAG, "download() start");
        // A missing key reads as 0, and a publication id of 0 is turned into null for both the log
        // params and startDownload.
        int contentPackageId = getInputData().getInt(ARG_CONTENT_PACKAGE_ID, 0);
        int publicationId = getInputData().getInt(ARG_PUBLICATION_ID, 0);
        MinolixLogger downloadLogger = MinolixLogger.download;
        final MinolixLogParams params = new MinolixLogParams(
                contentPackageId,
                publicationId == 0 ? null : publicationId,
                TWPreferencesHelper.getDownloadToken(),
                DownloadType.BACKGROUND.toString()
        );

        ReplicaDownloadListener downloadListener = new ReplicaDownloadListener() {
            @Override
            public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float progress) {
                setProgressAsync(new Data.Builder().putFloat(PROGRESS, progress).build());
                // Scales the fraction to the 0–100 bar, for example 0.42 becomes 42, with the cast
                // truncating any remainder.
                notificationManager.notify(1, notificationBuilder.setProgress(100, (int) (progress * 100), false).build());
            }

            @Override
            public void onPublicationPageDownloaded(int contentPackageId, int publicationId, int pageNumber, int pageCount) {
            }

            @Override
            public void onPublicationDownloaded(int contentPackageId, int publicationId) {
                // Set before the lock opens, so the blocked thread sees true when it resumes.
                downloadStatus.set(true);
                downloadLock.open();
            }

            @Override
            public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException cause) {
                // Any failure cause maps to false, and the cause itself is not kept by this
                // listener.
                downloadStatus.set(false);
                downloadLock.open();
            }
        };
        // Wraps the listener so events are logged with the same params. The wrapper is the object
        // both added and removed.
        LoggingReplicaDownloadListener logDownloadListener = new LoggingReplicaDownloadListener(params, downloadListener);

        ReplicaReaderKit replicaKit = ReplicaReaderKit.getInstance();

        // The finally block removes the listener even if startDownload throws, so the singleton
        // keeps no reference to this worker.
        try {
            replicaKit.addDownloadListener(logDownloadListener);
            Log.d(TAG, "download(): closing downloadLock");
            // Closed before the start, so a terminal callback that comes at once still opens it.
            downloadLock.close();
            replicaKit.startDownload(contentPackageId, publicationId == 0 ? null : publicationId, DownloadType.BACKGROUND);

            downloadLogger.info("Download Started", params.withEventAction(LogEvent.BACKGROUND_DOWNLOAD_START.event));

            // Waits with no timeout; the thread stays here until one of the two terminal callbacks
            // opens the lock.
            downloadLock.block();
        } finally {
            replicaKit.removeDownloadListener(logDownloadListener);
        }
        Log.d(TAG, "download() end");
        // Maps the flag to WorkManager's result, so a failed download ends as failure, not retry.
        return downloadStatus.get() ? Result.success() : Result.failure();
    }
}
