/*
 * Deletes a single content package from disk and database. It first runs
 * ContentPackagePublicationDeleter for each publication linked to the package. It then removes the
 * package's own files, and finally deletes the package's remaining publication rows and the
 * package row through CommonQuery.
 */
package com.ixtazo.minolix_sdk.internal.local.remover.helper;

import android.content.Context;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.utils.Collections;
import com.ixtazo.minolix_sdk.internal.utils.CommonQuery;
import com.ixtazo.minolix_sdk.old.api.manager.TWDownloadFileManager;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.util.List;

/**
 * Not thread-bound: it runs on whatever thread calls delete, such as the archiver's or purger's
 * worker thread.
 */
public class ContentPackageDeleter {

    /**
     * Used by the path helpers to resolve the package's directories.
     */
    private final Context context;
    private final ContentPackage contentPackage;

    public ContentPackageDeleter(Context context, ContentPackage contentPackage) {
        this.context = context;
        this.contentPackage = contentPackage;
    }

    /***
     * Delete content package and its related publications
     */
    public void delete() {
        // Reads the relation held by the entity; an empty or null list skips straight to file and
        // row cleanup.
        List<ContentPackagePublication> publicationsForPackage = contentPackage.getPublications();
        if (!Collections.isNullOrEmpty(publicationsForPackage)) {
            // Each publication's files and dependent rows are removed in its own transaction
            // before the package itself is touched.
            deletePublications(publicationsForPackage);
        }

        final DaoSession daoSession = MinolixSDKInternal.getInstance().getDaoSession();

        // Files go first, then publication rows, then the package row, so the package row is
        // removed last.
        deleteContentPackageFiles(contentPackage);
        CommonQuery.deleteAllPublications(contentPackage, daoSession);
        CommonQuery.deleteContentPackage(contentPackage, daoSession);
    }

    private void deletePublications(List<ContentPackagePublication> publicationsList) {
        for (ContentPackagePublication publication : publicationsList) {
            new ContentPackagePublicationDeleter(context, publication).delete();
        }
    }

    private void deleteContentPackageFiles(ContentPackage contentPackage) {
        long contentPackageId = (int) contentPackage.getContentPackageID();
        // The unzip, HTML, advertise and HTML5 locations are all derived from the same package ID.
        File zipFilePath = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageId, context);
        File htmlFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(contentPackageId, context);
        File advertiseFilePath = ContentPackageHelper.advertiseFilePathForContentPackageID(contentPackageId, context);
        File html5TODirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageId);

        // Each of the four locations is removed recursively, so directories lose their whole
        // contents.
        TWUtils.safeDeleteRecursive(zipFilePath);
        TWUtils.safeDeleteRecursive(htmlFilePath);
        TWUtils.safeDeleteRecursive(advertiseFilePath);
        TWUtils.safeDeleteRecursive(html5TODirectory);
    }
}
