package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.cdn.CoverDownloadService;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublicationExtendedForNonExpiredShelf;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.utils.helper.FileLocationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Queries over content package publications: supplements, reading order across packages, page
 * counts and download state. Most lookups go through the shared DAO session.
 */
public class PublicationHelper {

    private static final String TAG = "PublicationHelper";

    /**
     * Get the ContentPackagePublication object for a given publication ID
     *
     * @param publicationId the ID of the publication
     * @param context       the context
     * @return the ContentPackagePublication object or null
     */
    public static ContentPackagePublication publicationForPublicationId(long publicationId, Context context) {
        try {
            ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
            // unique() throws when several publications share the ID; the catch turns that, and
            // any database error, into null, the same as "not found".
            return contentPackagePublicationDao.queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationID.eq(publicationId)).unique();
        } catch (Exception e) {
            return null;
        }
    }

    public static ContentPackagePublication publicationForContentPackageId(long contentPackageId, Context context) {
        try {
            ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
            return contentPackagePublicationDao.queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId)).orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).limit(1).unique();
        } catch (Exception e) {
            return null;
        }
    }

    public static File publicationFilePathForPublicationID(int publicationId, Context context) {
        File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
        return new File(minolixBaseDirectory, "publication_" + publicationId);
    }

    /**
     * Get the supplement publications of a content package, skipping tablet optimized publications
     * and, depending on isRegional, some publications by name or the main publication.
     *
     * @param cp         the content package
     * @param isRegional whether the regional filtering by name applies
     * @return the list of supplements
     */
    public static ArrayList<ContentPackagePublication> supplementPublicationsForContentPackage(ContentPackage cp, boolean isRegional) {
        List<ContentPackagePublication> list = cp.getPublications();
        ArrayList<ContentPackagePublication> supplements = new ArrayList<ContentPackagePublication>();
        for (ContentPackagePublication p : list) {
            // The title format is dereferenced before the name null check, so a null title format
            // throws. Only publications with a name are considered.
            if (!p.getPublicationTitleFormat().equals("TabletOptimized") && null != p.getPublicationName()) {
                if (isRegional) {
                    // In regional mode the type is not checked. Exclusion is by these exact,
                    // case-sensitive names only, so a main publication with another name is kept.
                    if (!p.getPublicationName().equals("DS2") && !p.getPublicationName().equals("De Standaard") && !p.getPublicationName().equals("Regionaal")) {
                        supplements.add(p);
                    }
                } else {
                    // Outside regional mode, DS2 is excluded by name and the main publication by
                    // type, ignoring case.
                    if (!p.getPublicationName().equals("DS2") && !p.getPublicationType().equalsIgnoreCase("main")) {
                        supplements.add(p);
                    }
                }
            }
        }
        return supplements;
    }

    /**
     * Returns all PDF publications for a content package ID, including those from other packages
     * with a valid shelf date, except the one at position 1.
     *
     * @param contentPackageId the ID of the content package
     * @param context          the given context
     * @return a List of ContentPackagePublication objects, can be empty
     */
    public static List<ContentPackagePublication> getAllPdfSupplementsForContentPackageId(long contentPackageId, Context context) {
        List<ContentPackagePublication> listWithShelfDate = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(contentPackageId, context);
        List<ContentPackagePublication> listWithoutShelfDate = new ArrayList<>();
        if (listWithShelfDate != null) {
            for (ContentPackagePublication publication : listWithShelfDate) {
                // Position 1 is treated as the lead publication. Publications from other packages
                // keep their own positions, so any of them at position 1 is dropped too.
                if (publication.getPublicationPosition() != 1) {
                    listWithoutShelfDate.add(publication);
                }
            }
        }

        return listWithoutShelfDate;
    }

    /**
     * Returns all PDF publications of the current package, ordered by position, followed by the
     * supplements with a valid shelf date from other downloaded packages with the same name.
     *
     * @param contentPackageId the ID of the content package
     * @param context          the given context
     * @return a List of ContentPackagePublication objects, can be empty
     */
    private static List<ContentPackagePublication> getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(long contentPackageId, Context context) {

        ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();

        // like() with the replica title format selects the PDF publications. The list is mutated
        // below, so it relies on the query returning a modifiable list.
        List<ContentPackagePublication> allPublicationsInThisPackage = contentPackagePublicationDao.queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                        ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(TWAppManager.getReplicaPublicationTitleFormat()))
                .orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition)
                .list();

        // The other packages' supplements are appended after this package's publications, so the
        // result is not ordered by position as a whole.
        List<ContentPackagePublication> allPublicationsInOtherPackagesWithValidShelfDate = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(contentPackageId, context);

        if (allPublicationsInOtherPackagesWithValidShelfDate != null) {
            if (allPublicationsInThisPackage != null) {
                // The lists are appended without removing duplicates, so positions from different
                // packages can repeat. Callers that match on position take the first hit.
                allPublicationsInThisPackage.addAll(allPublicationsInOtherPackagesWithValidShelfDate);
            } else {
                allPublicationsInThisPackage = allPublicationsInOtherPackagesWithValidShelfDate;
            }
        }

        return allPublicationsInThisPackage;

    }

    /**
     * Looks up the supplements of other packages that have a valid shelf date, and returns those
     * whose package is downloaded and has the same name as the package for contentPackageId.
     * The result is sorted with the most recent package publication date first.
     *
     * @param contentPackageId the content pack id to use
     * @param context          the context
     * @return null if the context or the package is missing or an error occurs, otherwise the list of supplements
     */
    public static List<ContentPackagePublication> getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(long contentPackageId,
                                                                                                                                                                Context context) {

        // A null context gives null here. The callers above treat null as "no extra supplements"
        // and use only the current package.
        if (context == null)
            return null;

        List<ContentPackagePublication> publications;

        try {

            List<ContentPackage> allContentPackages = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().list();
            if (allContentPackages == null) {
                return null;
            }

            // Fetch the current package for contentPackageId
            ContentPackage currentContentPackage = null;
            // The whole package table is loaded once and scanned in memory; it is reused below to
            // resolve each supplement's package.
            for (ContentPackage possiblePackage : allContentPackages) {
                if (possiblePackage.getContentPackageID() == contentPackageId) {
                    currentContentPackage = possiblePackage;
                }
            }

            // An unknown package ID returns null rather than an empty list, so no supplements from
            // other packages are offered.
            if (currentContentPackage == null) {
                return null;
            }

            // Only supplements of other packages are fetched here; the region and download filters
            // are applied in memory afterwards.
            List<ContentPackagePublication> allExtraSupplements = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(
                    ContentPackagePublicationDao.Properties.ContentPackageID.notEq(contentPackageId),
                    ContentPackagePublicationDao.Properties.PublicationType.eq("Supplement")).list();

            publications = new ArrayList<>();

            // Keep the supplements with a valid shelf date from other downloaded packages with the current package name
            for (ContentPackagePublication supplement : allExtraSupplements) {
                if (supplement.hasValidShelfDate()) {

                    ContentPackage extraDownloadedPackageForSameRegion = null;

                    // Find the downloaded package the supplement belongs to
                    for (ContentPackage possiblePackage : allContentPackages) {
                        // A supplement counts only if its package is marked downloaded. If several
                        // packages match the ID, the last match wins.
                        if (possiblePackage.getContentPackageID() == supplement.getContentPackageID() && possiblePackage.getContentPackageDownloaded()) {
                            extraDownloadedPackageForSameRegion = possiblePackage;
                        }
                    }

                    // Add supplement if this package has the same name as the current package
                    if (extraDownloadedPackageForSameRegion != null && extraDownloadedPackageForSameRegion.getContentPackageName().equals(currentContentPackage.getContentPackageName())) {
                        publications.add(supplement);
                    }

                }
            }


            // Newest package publication date first. A supplement whose package or date is null
            // throws inside the sort; the catch then returns null for the whole lookup.
            Collections.sort(publications, new Comparator<ContentPackagePublication>() {
                @Override
                public int compare(ContentPackagePublication contentPackagePublication, ContentPackagePublication contentPackagePublication2) {
                    // Switch the return value to get most recent first
                    return contentPackagePublication2.getContentPackage().getContentPackagePublicationDate().compareTo(contentPackagePublication.getContentPackage().getContentPackagePublicationDate());
                }
            });

        } catch (Exception e) {
            // Any failure, including the sort, yields null instead of a partial list.
            return null;
        }

        return publications;
    }

    /**
     * Counts the not optional and unread supplements for a content package ID.
     *
     * @param contentPackageId the ID of the content package
     * @param context          the given context
     * @return the number of such supplements, 0 if the context is null
     */
    public static int getUnreadAndNonOptionalSupplementsForContentPackageId(long contentPackageId, Context context) {
        if (context != null) {

            ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();

            // Same filters as the list variant below, which must stay in step with this count.
            // "Main" is compared exactly here, while other methods compare "main" ignoring case.
            List<ContentPackagePublication> allSupplementsInThisPackage = contentPackagePublicationDao.queryBuilder()
                    .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                            ContentPackagePublicationDao.Properties.Optional.eq(false),
                            ContentPackagePublicationDao.Properties.Read.eq(false),
                            ContentPackagePublicationDao.Properties.PublicationType.notEq("Main"),
                            ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(TWAppManager.getReplicaPublicationTitleFormat()))
                    .orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition)
                    .list();

            List<ContentPackagePublication> allSupplementsInOtherPackagesWithValidShelfDate = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(contentPackageId, context);

            int nrOfApplicableSupplementsInOtherPackages = 0;
            // Other packages are counted only when this package's query returned a list. If it
            // returned null, the result is 0 even if other packages have supplements.
            if (allSupplementsInThisPackage != null && allSupplementsInOtherPackagesWithValidShelfDate != null) {
                for (ContentPackagePublication s : allSupplementsInOtherPackagesWithValidShelfDate) {
                    if (!s.getOptional() && !s.getRead()) {
                        nrOfApplicableSupplementsInOtherPackages++;
                    }
                }
            }

            // For example, 2 matching supplements here plus 3 unread, non-optional ones elsewhere
            // gives 5.
            return (allSupplementsInThisPackage != null ? allSupplementsInThisPackage.size() : 0) + nrOfApplicableSupplementsInOtherPackages;

        } else {
            return 0;
        }
    }

    /**
     * Same as above method but not the count
     *
     * @param contentPackageId the package ID
     * @param context          the given context
     * @return a List of the unread supplements
     */
    public static List<ContentPackagePublication> getListOfUnreadAndNonOptionalSupplementsForContentPackageId(long contentPackageId, Context context) {
        List<ContentPackagePublication> remainingSupplements = new ArrayList<>();

        if (context != null) {

            ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();

            List<ContentPackagePublication> allSupplementsInThisPackage = contentPackagePublicationDao.queryBuilder()
                    .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                            ContentPackagePublicationDao.Properties.Optional.eq(false),
                            ContentPackagePublicationDao.Properties.Read.eq(false),
                            ContentPackagePublicationDao.Properties.PublicationType.notEq("Main"),
                            ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(TWAppManager.getReplicaPublicationTitleFormat()))
                    .orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition)
                    .list();


            if (allSupplementsInThisPackage != null) {
                remainingSupplements.addAll(allSupplementsInThisPackage);
            }

            List<ContentPackagePublication> allSupplementsInOtherPackagesWithValidShelfDate = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(contentPackageId, context);

            // Unlike the count, the other packages are added even when this package's query
            // returned null.
            if (allSupplementsInOtherPackagesWithValidShelfDate != null) {
                for (ContentPackagePublication s : allSupplementsInOtherPackagesWithValidShelfDate) {
                    if (!s.getOptional() && !s.getRead()) {
                        remainingSupplements.add(s);
                    }
                }
            }
        }

        return remainingSupplements;
    }

    /**
     * Check if supplements are available
     *
     * @param contentPackageId the package ID to verify
     * @param context          the context
     * @return true or false
     */
    public static boolean supplementsAvailable(long contentPackageId, Context context) {
        List<ContentPackagePublication> supplements = getAllPdfSupplementsForContentPackageId(contentPackageId, context);
        return (supplements != null && supplements.size() > 0);
    }

    /**
     * Get the publication for a given name
     *
     * @param cp              the package you want to search in
     * @param publicationName the name of the publication
     * @return the ContentPackagePublication object or null
     */
    public static ContentPackagePublication publicationWithName(ContentPackage cp, String publicationName) {
        for (ContentPackagePublication p : cp.getPublications()) {
            // The name is compared exactly, so a publication with a null name throws before later
            // entries are checked. The first match wins.
            if (p.getPublicationName().equals(publicationName))
                return p;
        }
        return null;
    }


    /**
     * Get the next publication for a given relative position
     *
     * @param contentPackageId  the package you want to search in
     * @param absolutePageNumber the position you are currently reading
     * @param context           the context on which the request is called
     * @return the ContentPackagePublication object or null if no package is downloaded at that position
     */
    public static ContentPackagePublication nextPublication(long contentPackageId, int absolutePageNumber, Context context) {
        List<ContentPackagePublication> publications = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(contentPackageId, context);
        // Positions are compared as if they were page numbers: the publication at position
        // absolutePageNumber + 1. Positions repeated across packages resolve to the first
        // downloaded one in list order. The list can be null here, which throws.
        for (ContentPackagePublication publication : publications) {
            if (publication.getPublicationPosition() == absolutePageNumber + 1 && publication.getDownloaded()) {
                return publication;
            }
        }
        return null;
    }

    /**
     * Get the previous publication for a given relative position
     *
     * @param contentPackageId  the package you want to search in
     * @param absolutePageNumber the position you are currently reading
     * @param context           the context on which the request is called
     * @return the ContentPackagePublication object or null if no package is downloaded at that position
     */
    public static ContentPackagePublication previousPublication(long contentPackageId, int absolutePageNumber, Context context) {
        List<ContentPackagePublication> publications = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(contentPackageId, context);
        for (ContentPackagePublication publication : publications) {
            // The same rule in reverse: the publication at position absolutePageNumber - 1, which
            // must be downloaded.
            if (publication.getPublicationPosition() == absolutePageNumber - 1 && publication.getDownloaded()) {
                return publication;
            }
        }
        return null;
    }

    /**
     * Get the numbers of pages before the current publication
     *
     * @param contentPackageId  the content package id to use
     * @param absolutePageNumber the page you are currently reading
     * @param context    the context
     * @return returns the amount of pages
     */
    public static int getNumberOfPagesBeforeCurrentPublication(long contentPackageId, int absolutePageNumber, Context context) {
        int numberOfPagesBeforeCurrentPublication = 0;
        List<ContentPackagePublication> allPublications = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(contentPackageId, context);
        for (ContentPackagePublication publication : allPublications) {
            // Sums the pages of downloaded publications at earlier positions. For example,
            // positions 1 and 2 with 10 and 6 pages give 16 for position 3. Duplicate positions
            // from other packages are counted too.
            if (publication.getPublicationPosition() < absolutePageNumber && publication.getDownloaded()) {
                numberOfPagesBeforeCurrentPublication += publication.getNumberOfPages();
            }
        }
        return numberOfPagesBeforeCurrentPublication;
    }

    /**
     * Check whether the publication with title format 'hometo' and the given ID is downloaded
     *
     * @param context       the context
     * @param publicationId the publication ID
     * @return true if home publication is downloaded, otherwise false
     */
    public static boolean toHomePublicationDownloaded(Context context, int publicationId) {
        ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();

        ContentPackagePublication contentPackagePublication = contentPackagePublicationDao.queryBuilder()
                .where(ContentPackagePublicationDao.Properties.PublicationTitleFormat.like("hometo"), ContentPackagePublicationDao.Properties.PublicationID.eq(publicationId))
                .unique();

        if (contentPackagePublication != null) {
            return contentPackagePublication.getDownloaded();
        }
        return false;
    }

    /**
     * Get the list of pages of a publication not downloaded yet.
     *
     * @param publicationId the publication ID you want to check the missing page in
     * @param context       the context
     * @return the list of missing pages in a specific publication
     */
    public static List<PublicationPage> pagesNotDownloadedForPublicationID(long publicationId, Context context) {
        PublicationPageDao publicationPageDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();
        List<PublicationPage> allPages = publicationPageDao.queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publicationId)).orderAsc(PublicationPageDao.Properties.PageNumber).list();
        ArrayList<PublicationPage> notDownloadedPages = new ArrayList<PublicationPage>();
        for (PublicationPage page : allPages) {
            // A null download flag counts as not downloaded, so pages that were never updated are
            // included.
            if (page.getPDFDownloaded() == null || !page.getPDFDownloaded()) {
                notDownloadedPages.add(page);
            }
        }
        return notDownloadedPages;
    }

    public static long downloadedPagesCountForPublicationID(long publicationId) {
        PublicationPageDao publicationPageDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();
        long count = publicationPageDao.queryBuilder()
                .where(PublicationPageDao.Properties.PublicationID.eq(publicationId), PublicationPageDao.Properties.PDFDownloaded.eq(true)).count();
        return count;
    }

    public static List<PublicationPage> pagesDownloadedForPublicationID(long publicationId, Context context) {
        PublicationPageDao publicationPageDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();
        List<PublicationPage> allPages = publicationPageDao.queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publicationId), PublicationPageDao.Properties.PDFDownloaded.eq(true)).list();
        return allPages;
    }

    public static int getTabletOptimizedPublicationIdForContentPackage(Context context, int contentPackageID) {
        ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
        List<ContentPackagePublication> allPublications = contentPackagePublicationDao.queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID))
                .orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition)
                .list();

        for (ContentPackagePublication p : allPublications) {
            // Returns the first main, tablet optimized publication by position, and 0 when there
            // is none. A null type or title format throws.
            boolean isMain = p.getPublicationType().equalsIgnoreCase("main");
            boolean isTabletOptimized = p.getPublicationTitleFormat().equalsIgnoreCase("tabletoptimized");
            if(isMain && isTabletOptimized) {
                // The long ID is narrowed to int, so IDs beyond the int range wrap around.
                return (int) p.getPublicationID();
            }
        }
        return 0;
    }

    /**
     * Get the cover thumbnail for a specific publication object
     *
     * @param publication the publication object
     * @param context     the context
     * @return the complete url for the cover thumbnail
     */
    public static String getThumbnailUrlForPublication(ContentPackagePublication publication, Context context) {
        int thumbnailPublicationPageId = publication.getPublicationThumbnail();
        // The thumbnail field holds a publication page ID; the final true flag is passed to
        // CoverDownloadService.
        return CoverDownloadService.getCoverDownloadUrl(context, (int) publication.getContentPackageID(), thumbnailPublicationPageId, true);
    }

    /**
     * Get the publication date for a given publication
     *
     * @param publication the ContentPackagePublication object
     * @param context     the context
     * @return the publication date of the package of the publication
     */
    public static Date getPublicationDateForPublication(ContentPackagePublication publication, Context context) {
        try {
            ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), context);
            // A missing package throws and falls back to the current time, so an unknown
            // publication appears as published now.
            return cp.getContentPackagePublicationDate();
        } catch (Exception e)
        {
            return new Date();
        }
    }

    /**
     * Get the download token a given publication
     *
     * @param publication the ContentPackagePublication object
     * @param context     the context
     * @return the download token of the package of the publication
     */
    public static String getDownloadTokenForPublication(ContentPackagePublication publication, Context context) {
        try {
            ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), context);
            return cp.getDownloadToken();
        }
        catch(Exception e)
        {
            // An empty token on failure is returned the same way as a real, empty token; callers
            // cannot tell the two apart.
            return "";
        }
    }

    /**
     * Create a ContentPackagePublicationExtendedForNonExpiredShelf object from a TWNonExpiredShelfPublicationObject object
     *
     * @param nonExpiredShelfPublicationObject the TWNonExpiredShelfPublicationObject object to use
     * @return the newly created ContentPackagePublicationExtendedForNonExpiredShelf object
     */
    public static ContentPackagePublicationExtendedForNonExpiredShelf getContentPackagePublicationFromNonExpiredShelfPublicationObject(TWNonExpiredShelfPublicationObject nonExpiredShelfPublicationObject) {

        // Builds a detached object that is never saved. The flags are fixed at not optional, not
        // downloaded and not read, and the marker flag records that it came from a non-expired
        // shelf object.
        ContentPackagePublicationExtendedForNonExpiredShelf publication = new ContentPackagePublicationExtendedForNonExpiredShelf();
        publication.setContentPackageID(nonExpiredShelfPublicationObject.contentPackageId);
        publication.setPublicationID(nonExpiredShelfPublicationObject.publicationId);
        publication.setPublicationName(nonExpiredShelfPublicationObject.publicationName);
        publication.setPublicationType(nonExpiredShelfPublicationObject.publicationType);
        // The thumbnail page ID is narrowed to int here, the same width
        // getThumbnailUrlForPublication passes on.
        publication.setPublicationThumbnail((int) nonExpiredShelfPublicationObject.thumbnailPublicationPageId);
        publication.setShelfDate(nonExpiredShelfPublicationObject.shelfDate);
        publication.setPublicationDate(nonExpiredShelfPublicationObject.publicationDate);
        publication.setOptional(false);
        publication.setDownloaded(false);
        publication.setRead(false);
        publication.setGeneratedFromNonExpiredShelfPublicationObject(true);

        return publication;
    }
}
