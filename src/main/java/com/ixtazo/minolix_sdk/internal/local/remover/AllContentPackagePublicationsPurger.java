package com.ixtazo.minolix_sdk.internal.local.remover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.minolix_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.local.remover.helper.ContentPackageDeleter;
import com.ixtazo.minolix_sdk.internal.local.remover.helper.SupplementDeleter;
import com.ixtazo.minolix_sdk.internal.utils.Collections;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

import java.util.List;

/**
 * Allow application to delete all publications asynchronously
 */
public final class AllContentPackagePublicationsPurger {

    private final Context context;
    /**
     * Created on the main looper so every callback runs on the UI thread, whichever worker thread
     * finishes the deletion.
     */
    private final Handler mainThreadHandler;

    /**
     * Construct a new AllContentPackagePublicationsPurger instance.
     *
     * @param context - application context
     */
    public AllContentPackagePublicationsPurger(Context context) {
        this.context = context;
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Trigger delete all publications. Due to the asynchronous nature of this process,
     * result is not provided. If you need a callback to know when the process is finished
     * please use {@link AllContentPackagePublicationsPurger#deleteAllContentPackagePublications(DeleteAllPublicationsCallback)}.
     */
    public void deleteAllContentPackagePublications() {
        deleteAllContentPackagePublications(null);
    }

    /**
     * Trigger delete all publications. A callback instance is required to
     * notify when the deletion process is finished.
     *
     * @param callback - callback to notify when delete process is finished or null
     *                 if a simple delete without the notification is required.
     */
    public void deleteAllContentPackagePublications(DeleteAllPublicationsCallback callback) {
        // Each call starts its own thread; two overlapping calls are not serialized and may try to
        // delete the same rows and files.
        new Thread(() -> {
            DaoSession daoSession = MinolixSDKInternal.getInstance().getDaoSession();
            List<ContentPackage> downloadedContentPackages = daoSession.getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)).list();
            // With nothing downloaded the callback still fires, so callers always get exactly one
            // completion notice when a callback is given.
            if (Collections.isNullOrEmpty(downloadedContentPackages)) {
                if (callback != null) {
                    mainThreadHandler.post(()-> callback.allPublicationsDeleted());
                }
                return;
            }
            // Packages go first; the supplement query below then sees only the publication rows
            // still left after the package deletions.
            deleteContentPackages(downloadedContentPackages);

            // This query has no filter, so every remaining publication row is treated as a
            // supplement and removed.
            List<ContentPackagePublication> supplements = daoSession.getContentPackagePublicationDao().queryBuilder().list();
            // Same completion rule as above: an empty remainder still reports completion.
            if (Collections.isNullOrEmpty(supplements)) {
                if (callback != null) {
                    mainThreadHandler.post(()-> callback.allPublicationsDeleted());
                }
                return;
            }
            deleteSupplements(supplements);
            if (callback != null) {
                mainThreadHandler.post(()-> callback.allPublicationsDeleted());
            }
        }).start();
    }

    /**
     * Runs on the worker thread; each package's files and rows are removed one by one, with no
     * shared transaction across packages.
     */
    private void deleteContentPackages(List<ContentPackage> listToDelete) {
        for (ContentPackage contentPackage : listToDelete) {
            new ContentPackageDeleter(context, contentPackage).delete();
        }
    }

    private void deleteSupplements(List<ContentPackagePublication> listToDelete) {
        for (ContentPackagePublication publication : listToDelete) {
            new SupplementDeleter(context, publication).delete();
        }
    }
}
