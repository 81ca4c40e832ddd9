/*
 * Static greenDAO helpers that count, list and delete content packages and their publication link
 * rows, through a DaoSession supplied by the caller. Each delete builds a DeleteQuery, lists the
 * matching rows before and after running it, and logs both sizes through Logging. The listing
 * overloads take a log flag so these internal counts add no log lines of their own. Overloads that
 * take an entity only read its ID and forward to the ID-based version.
 */
package com.ixtazo.minolix_sdk.internal.utils;

import de.greenrobot.dao.query.DeleteQuery;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

import java.util.List;

/**
 * Opérations sur la base de données
 */
public class CommonQuery {

    /**
     * Efface une publication contenue dans un content package via les identifiants (ContentPackage, Publication ID)
     *
     * @param contentPackageID l'id du content package
     * @param publicationID l'id de la publication à effacer
     * @param daoSession l'objet daoSession
     */
    public static void deletePublication(long contentPackageID, long publicationID, DaoSession daoSession) {
        String logTag = "deletePublication";
        // Both conditions must match, so only the link between this package and this publication
        // is removed, and the same publication in other packages stays.
        DeleteQuery<ContentPackagePublication> query = daoSession.getContentPackagePublicationDao().queryBuilder()
                .where(
                        ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID),
                        ContentPackagePublicationDao.Properties.PublicationID.eq(publicationID))
                .buildDelete();
        // The before and after lists serve only the log message, and they list every publication
        // of the package, not just the deleted one. For a package with 3 publications, deleting
        // one logs 3 before and 2 after, and if the pair does not exist both numbers are equal.
        List<ContentPackagePublication> list = getPublicationsForContentPackage(contentPackageID, daoSession, false);
        int nbPublicationsBefore = list.size();
        // Rows are removed in the database, but entities already loaded in the session stay
        // cached. The second listing is a query, so it reads the rows as they are after the
        // delete.
        query.executeDeleteWithoutDetachingEntities();
        list = getPublicationsForContentPackage(contentPackageID, daoSession, false);
        int nbPublicationsAfter = list.size();
        // String.format with %s turns the long IDs and int counts into plain decimal text.
        logDebug(logTag, String.format("Deleted publication %s of content package %s\n%s publications before deletion, %s after",
                publicationID, contentPackageID, nbPublicationsBefore, nbPublicationsAfter));
    }

    /**
     * Efface une publication contenue dans un content package via le content package en paramètre et les identifiants (ContentPackage, Publication ID),
     * passe par la méthode ci-dessus
     *
     * @param cpp l'objet publication à effacer
     * @param daoSession l'objet daoSession
     */
    public static void deletePublication(ContentPackagePublication cpp, DaoSession daoSession) {
        // A null cpp throws NullPointerException before any query runs.
        long contentPackageID = cpp.getContentPackageID();
        long publicationID = cpp.getPublicationID();
        deletePublication(contentPackageID, publicationID, daoSession);
    }

    /**
     * Efface toutes les publications contenues dans un content package identifié via son ID
     *
     * @param contentPackageID l'id du content package
     * @param daoSession l'objet daoSession
     */
    public static void deleteAllPublications(long contentPackageID, DaoSession daoSession) {
        String logTag = "deleteContentPackage";
        // Matches on the package ID alone, so every publication link of that package is removed in
        // one statement.
        DeleteQuery<ContentPackagePublication> query = daoSession.getContentPackagePublicationDao().queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID))
                .buildDelete();
        // After the delete, the second listing finds no rows with this ID, so the log normally
        // reads, for example, 5 before and 0 after.
        List<ContentPackagePublication> list = getPublicationsForContentPackage(contentPackageID, daoSession, false);
        int nbPublicationsBefore = list.size();
        query.executeDeleteWithoutDetachingEntities();
        list = getPublicationsForContentPackage(contentPackageID, daoSession, false);
        int nbPublicationsAfter = list.size();
        logDebug(logTag, String.format("Deleted all publications of content package %s\n%s publications before deletion, %s after",
                contentPackageID, nbPublicationsBefore, nbPublicationsAfter));
    }

    /**
     * Efface toutes les publications contenues dans un content package en passant par la méthode deleteAllPublications()
     *
     * @param cp l'objet content package
     * @param daoSession l'objet daoSession
     */
    public static void deleteAllPublications(ContentPackage cp, DaoSession daoSession) {
        // Only the package ID is read from cp, and the entity itself is not modified or detached.
        long contentPackageID = cp.getContentPackageID();
        deleteAllPublications(contentPackageID, daoSession);
    }

    /**
     * Efface un content package via son ID
     *
     * @param contentPackageID l'id du content package
     * @param daoSession l'objet daoSession
     */
    public static void deleteContentPackage(long contentPackageID, DaoSession daoSession) {
        String logTag = "deleteContentPackage";
        // Only ContentPackage rows with this ID are deleted, and this method issues no delete on
        // ContentPackagePublication.
        DeleteQuery<ContentPackage> query = daoSession.getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.ContentPackageID.eq(contentPackageID))
                .buildDelete();
        // The before and after figures count every registered content package, so removing one
        // existing package shows, for example, 4 before and 3 after.
        List<ContentPackage> list = getContentPackages(daoSession, false);
        int nbContentPackagesBefore = list.size();
        query.executeDeleteWithoutDetachingEntities();
        list = getContentPackages(daoSession, false);
        int nbContentPackagesAfter = list.size();
        logDebug(logTag, String.format("Deleted content package %s\n%s content packages before deletion, %s after",
                contentPackageID, nbContentPackagesBefore, nbContentPackagesAfter));
    }

    /**
     * Efface un content package en passant par la méthode ci-dessus.
     *
     * @param cp l'objet content package
     * @param daoSession l'objet daoSession
     */
    public static void deleteContentPackage(ContentPackage cp, DaoSession daoSession) {
        long contentPackageID = cp.getContentPackageID();
        deleteContentPackage(contentPackageID, daoSession);
    }

    /**
     * Compte le nombre de publications dans un content package
     *
     * @param contentPackageID l'id du content package
     * @param daoSession l'objet daoSession
     */
    public static long countPublicationsForContentPackage(long contentPackageID, DaoSession daoSession) {
        String logTag = "countPublicationsForContentPackage";
        // count() asks the database for the number of rows without loading entities, unlike the
        // list-based counts in the delete methods.
        long result = daoSession.getContentPackagePublicationDao().queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID))
                .count();
        // Unlike the listing helpers, counting always logs.
        logDebug(logTag, String.format("Content package %s has %s publications",
                contentPackageID, result));

        return result;
    }

    /**
     * Compte le nombre de publications dans un content package en passant par la méthode ci-dessus
     *
     * @param cp l'objet content package
     * @param daoSession l'objet daoSession
     */
    public static long countPublicationsForContentPackage(ContentPackage cp, DaoSession daoSession) {
        long contentPackageID = cp.getContentPackageID();
        return countPublicationsForContentPackage(contentPackageID, daoSession);
    }

    /**
     * Récupère tous les content packages
     *
     * @param daoSession l'objet daoSession
     *
     * @return Liste des content packages
     */
    public static List<ContentPackage> getContentPackages(DaoSession daoSession) {
        // The public listing logs its result, while the delete methods use the private overload
        // with logging off.
        return getContentPackages(daoSession, true);
    }

    /**
     * Récupère tous les content packages
     *
     * @param daoSession l'objet daoSession
     * @param log Indique si les logs sont activés
     *
     * @return Liste des content packages
     */
    private static List<ContentPackage> getContentPackages(DaoSession daoSession, boolean log) {
        // The query has no filter, so every content package row is loaded into memory.
        List<ContentPackage> contentPackageList = daoSession.getContentPackageDao().queryBuilder().list();

        if (log) {
            logDebug("getContentPackages", String.format("%s content packages registered",
                    contentPackageList.size()));
        }

        return contentPackageList;
    }

    /**
     * Récupère toutes les publications d'un content package
     *
     * @param packageId l'ID du content package
     * @param daoSession l'objet daoSession
     *
     * @return Liste de publications
     */
    public static List<ContentPackagePublication> getPublicationsForContentPackage(long packageId, DaoSession daoSession) {
        // Same split as getContentPackages: public calls log and internal counts do not.
        return getPublicationsForContentPackage(packageId, daoSession, true);
    }

    /**
     * Récupère toutes les publications d'un content package
     *
     * @param packageId l'ID du content package
     * @param daoSession l'objet daoSession
     * @param log Indique si les logs sont activés
     *
     * @return Liste de publications
     */
    private static List<ContentPackagePublication> getPublicationsForContentPackage(long packageId, DaoSession daoSession, boolean log) {
        // Filters on ContentPackageID only and returns ContentPackagePublication rows.
        List<ContentPackagePublication> publicationList = daoSession.getContentPackagePublicationDao().queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(packageId))
                .list();

        if (log) {
            logDebug("getPublicationsForContentPackage", String.format("content package %s has %s publications",
                    packageId, publicationList.size()));
        }

        return publicationList;
    }

    /**
     * Logging de debug
     *
     * @param logTag Le tag
     * @param message Le message
     */
    private static void logDebug(String logTag, String message) {
        // Every message is tagged with CommonQuery's simple name, and the method tag becomes a
        // prefix inside the message.
        Logging.logDebug(CommonQuery.class, logTag, message);
    }
}
