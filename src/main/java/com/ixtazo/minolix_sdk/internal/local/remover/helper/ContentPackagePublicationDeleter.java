/*
 * Deletes one publication's directory and then its database rows. Row deletion runs in a single
 * DAO session transaction. Within it, dependent rows are removed first: pages, page contents, page
 * content items, content-item mappings, the content items of each content, and the contents. After
 * that the publication row goes, and the owning package row too once it has no publications left.
 * The session cache is cleared at the end.
 */
package com.ixtazo.minolix_sdk.internal.local.remover.helper;

import android.content.Context;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.utils.CommonQuery;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemMappingDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.util.List;

/**
 * Delete a single Content Package Publication file and database rows
 */
public class ContentPackagePublicationDeleter {

    private final Context context;
    /**
     * The publication entity whose files and rows are removed; its ID keys every delete query.
     */
    private final ContentPackagePublication publication;

    public ContentPackagePublicationDeleter(Context context, ContentPackagePublication publication) {
        this.context = context;
        this.publication = publication;
    }

    /***
     * Delete selected publication and its related files
     */
    public void delete() {
        final DaoSession daoSession = MinolixSDKInternal.getInstance().getDaoSession();

        // Files are removed outside the transaction, so rolling back the row deletes does not
        // bring them back.
        deletePublicationFiles(publication);
        // runInTx commits all of the row deletes together, or none of them if one throws.
        daoSession.runInTx(() -> deletePublicationQuery(publication));
    }

    private void deletePublicationFiles(ContentPackagePublication publication) {
        // The publication directory path is derived from the publication ID.
        File publicationDirectory = PublicationHelper.publicationFilePathForPublicationID((int)publication.getPublicationID(), context);
        TWUtils.safeDeleteRecursive(publicationDirectory);
    }

    private void deletePublicationQuery(ContentPackagePublication publication) {
        final DaoSession daoSession = MinolixSDKInternal.getInstance().getDaoSession();

        // The owning package is read before the publication row is deleted, because the count
        // check at the end needs it.
        ContentPackage contentPackagePublication = publication.getContentPackage();

        // Deletes without detaching leave stale entities in the session cache; the clear at the
        // end drops them.
        daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        daoSession.getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        daoSession.getPublicationPageContentItemDao().queryBuilder().where(PublicationPageContentItemDao.Properties.PublicationID.eq(publication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        daoSession.getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        // Content IDs must be read before the content rows are deleted, because content item rows
        // are keyed by ContentID and not by PublicationID.
        List<Content> contentsList = daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
        for (Content content : contentsList) {
            daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(content.getContentID()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }

        // Content rows are removed only after their items, so no item is left pointing at a
        // missing content row.
        daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        CommonQuery.deletePublication(publication, daoSession);

        // Counts what is left for the package after this publication's row is gone. For example, a
        // package with one publication drops to zero and its row is deleted; with two publications
        // the count is one and the package stays.
        long publicationsForContentPackageCount = CommonQuery.countPublicationsForContentPackage(contentPackagePublication, daoSession);
        if (publicationsForContentPackageCount == 0) {
            CommonQuery.deleteContentPackage(contentPackagePublication, daoSession);
        }

        // Cleanup the session cache
        daoSession.clear();
    }
}
