/*
 * Removes one supplement publication: first its content-items directory, then its publication page
 * rows and its publication row. The two queries are run directly on the DAO session, outside any
 * transaction and without clearing the session cache.
 */
package com.ixtazo.minolix_sdk.internal.local.remover.helper;

import android.content.Context;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;

/**
 * Delete a single Supplement
 */
public class SupplementDeleter {

    private final Context context;
    /**
     * A publication entity used here only for its publication ID.
     */
    private final ContentPackagePublication supplement;

    public SupplementDeleter(Context context, ContentPackagePublication supplement) {
        this.context = context;
        this.supplement = supplement;
    }

    /***
     * Delete selected supplement and its related files
     */
    public void delete() {
        // Files are removed before rows, and a failure in the second query leaves the page rows
        // already deleted.
        deleteSupplementFiles(supplement);
        deleteSupplementQuery(supplement);
    }

    private void deleteSupplementFiles(ContentPackagePublication contentPackagePublication) {
        // The directory comes from the content-items location keyed by the publication ID, not
        // from the publication directory that ContentPackagePublicationDeleter uses.
        File directory = ContentHelper.contentItemsDirectory(context, (int)contentPackagePublication.getPublicationID());
        TWUtils.safeDeleteRecursive(directory);
    }

    private void deleteSupplementQuery(ContentPackagePublication contentPackagePublication) {
        MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(contentPackagePublication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // Deletes by query on PublicationID, so every row with that ID is removed, whichever
        // package it belongs to.
        MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationID.eq(contentPackagePublication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
