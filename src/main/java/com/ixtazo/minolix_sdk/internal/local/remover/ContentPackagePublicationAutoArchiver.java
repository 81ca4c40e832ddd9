/*
 * Removes old downloaded content on a background thread, using the archive-day count from the
 * reader configuration. It selects downloaded content packages whose publication date is on or
 * before a cutoff date. It then drops any package that still holds a downloaded publication with a
 * valid shelf date. The remaining packages are removed through ContentPackageDeleter, and the
 * publication rows for those package IDs through SupplementDeleter. The filtering step changes the
 * same list that both deletion steps read, so these steps must run in this order.
 */
package com.ixtazo.minolix_sdk.internal.local.remover;

import android.content.Context;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.local.remover.helper.ContentPackageDeleter;
import com.ixtazo.minolix_sdk.internal.local.remover.helper.SupplementDeleter;
import com.ixtazo.minolix_sdk.internal.utils.Collections;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Automatic delete of invalid shelf date publications
 */
public class ContentPackagePublicationAutoArchiver {

    /**
     * Handed to every deleter this class creates, which use it to resolve on-disk paths.
     */
    private final Context context;

    public ContentPackagePublicationAutoArchiver(Context context) {
        this.context = context;
    }

    /**
     * Returns at once and gives no callback, so callers cannot tell when archiving has finished.
     */
    public void autoArchiveContentPackagePublications() {
        new Thread(() -> {
            DaoSession daoSession = MinolixSDKInternal.getInstance().getDaoSession();
            // The archive-day count is read on each run, so a configuration change applies from
            // the next call.
            List<ContentPackage> contentPackagesList = getContentPackagesToDelete(ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().getValidArchiveDays());
            if (!Collections.isNullOrEmpty(contentPackagesList)) {
                // Filters the list in place, which can empty it; the second emptiness check stops
                // the deletion steps in that case.
                removeValidShelfDatePublicationContentPackagesFromList(contentPackagesList);
                if (!Collections.isNullOrEmpty(contentPackagesList)) {
                    deleteContentPackages(contentPackagesList);
                    ContentPackagePublicationDao contentPackagePublicationDao = daoSession.getContentPackagePublicationDao();
                    // Package IDs are gathered from the filtered list only, so spared packages
                    // keep their publication rows.
                    List<Long> valuesList = new ArrayList<>();
                    for (ContentPackage contentPackage: contentPackagesList) {
                        valuesList.add(contentPackage.getContentPackageID());
                    }
                    // Uses an IN query on ContentPackageID so that one query covers every package
                    // being archived.
                    List<ContentPackagePublication> publicationList = contentPackagePublicationDao.queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.in(valuesList)).list();
                    deleteSupplements(publicationList);
                }
            }
        }).start();
    }

    /**
     * Returns packages that are marked downloaded and dated on or before today minus
     * validArchiveDays. For example, with 30 days, a run on the 31st day of a month gives a cutoff
     * of the 1st, and a package dated that instant still matches because the test is
     * less-or-equal. With 0 days the cutoff is the current moment.
     */
    private List<ContentPackage> getContentPackagesToDelete(int validArchiveDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -validArchiveDays);
        Date date = calendar.getTime();

        return MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao()
                .queryBuilder()
                .where(ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                        ContentPackageDao.Properties.ContentPackagePublicationDate.le(date))
                .list();
    }

    /**
     * Takes a package out of the deletion list when any of its downloaded publications reports a
     * valid shelf date. For example, a package with one expired publication and one downloaded,
     * still-valid publication is kept.
     */
    private void removeValidShelfDatePublicationContentPackagesFromList(List<ContentPackage> listToDelete) {
        List<ContentPackage> listWithValidShelfDates = new ArrayList<>();
        for (ContentPackage contentPackage: listToDelete) {
            // Publications are loaded from the DAO by package ID, not from the entity's cached
            // relation.
            List<ContentPackagePublication> contentPackagePublications = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao()._queryContentPackage_Publications(contentPackage.getContentPackageID());
            if (contentPackagePublications != null) {
                for (ContentPackagePublication contentPackagePublication: contentPackagePublications) {
                    // Publications that are not downloaded never spare their package, even if
                    // their shelf date is valid.
                    if (contentPackagePublication.getDownloaded()) {
                        if (contentPackagePublication.hasValidShelfDate()) {
                            listWithValidShelfDates.add(contentPackage);
                        }
                    }
                }
            }
        }
        // A package may be added more than once, once per qualifying publication; removeAll drops
        // every matching element either way.
        listToDelete.removeAll(listWithValidShelfDates);
    }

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
