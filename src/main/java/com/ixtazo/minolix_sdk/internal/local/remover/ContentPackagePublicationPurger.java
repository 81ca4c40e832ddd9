package com.ixtazo.minolix_sdk.internal.local.remover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.minolix_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.internal.local.remover.helper.ContentPackagePublicationDeleter;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

/**
 * Allow application to delete a single publication identified by
 * the related publication id asynchronously on a separated thread.
 */
public final class ContentPackagePublicationPurger {

    private final Context context;
    /**
     * Tied to the main looper so the callback is always posted to the UI thread.
     */
    private final Handler mainThreadHandler;

    /**
     * Construct a new ContentPackagePublicationPurger instance.
     *
     * @param context - application context
     */
    public ContentPackagePublicationPurger(Context context) {
        this.context = context;
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Trigger delete of selected publication. Due to the asynchronous nature of this process,
     * a boolean result is not provided. If you need a callback to know when the process is finished
     * please use {@link ContentPackagePublicationPurger#deleteContentPackagePublication(DownloadedPublication, DeletePublicationCallback)}.
     *
     * @param downloadedPublication - DownloadedPublication to delete
     */
    public void deleteContentPackagePublication(DownloadedPublication downloadedPublication) {
        deleteContentPackagePublication(downloadedPublication, null);
    }

    /**
     * Start delete of selected publication. Callback is called after the process is completed.
     *
     * @param downloadedPublication - DownloadedPublication to delete
     * @param callback - callback to notify when delete process is finished or null
     *                 if a simple delete without the notification is required.
     */
    public void deleteContentPackagePublication(DownloadedPublication downloadedPublication, DeletePublicationCallback callback) {
        // The lookup and deletion both run off the calling thread, so this method returns before
        // anything is removed.
        new Thread(() -> {
            ContentPackagePublication contentPackagePublication = ContentPackageHelper.getContentPackagePublication(downloadedPublication);
            // When no stored publication matches, nothing is deleted and the callback is never
            // invoked, so callers cannot rely on being notified.
            if (contentPackagePublication != null) {
                new ContentPackagePublicationDeleter(context, contentPackagePublication).delete();
                if (callback != null) {
                    // The ids come from the argument rather than the deleted row, so they are
                    // still readable after the row is gone.
                    mainThreadHandler.post(() -> callback.publicationDeleted(downloadedPublication.getContentPackageId(), downloadedPublication.getPublicationId()));
                }
            }
        }).start();
    }
}
