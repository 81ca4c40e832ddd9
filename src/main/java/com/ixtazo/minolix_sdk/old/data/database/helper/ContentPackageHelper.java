/*
 * Answers questions about content packages and their publications by querying greenDAO tables
 * through the session from MinolixSDKInternal, and builds the file paths where package zips,
 * unzipped folders, advert images and teaser lists are kept. Availability and download checks pair
 * a package ID with the "Main" publication type and the title format from stringForDownloadMode,
 * so that method feeds most publication queries. Package lists filter by a download token read
 * from TWPreferencesHelper and by quality "1", newest publication date first, and the edition
 * helpers then group that list by calendar day to separate "Extra" formats from the daily edition.
 * TO page data is read from JSON files found by name prefix in the unzipped folder, parsed by
 * DownloadHelperParser and sorted with the nested comparators.
 */
package com.ixtazo.minolix_sdk.old.data.database.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.api.manager.TWDownloadFileManager;
import com.ixtazo.minolix_sdk.old.api.manager.TWKiosqueManager;
import com.ixtazo.minolix_sdk.old.api.manager.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.minolix_sdk.old.api.model.SupportedProducts;
import com.ixtazo.minolix_sdk.old.api.model.TWPublicationPage;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.DownloadHelperParser;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;
import com.ixtazo.minolix_sdk.old.utils.helper.FileLocationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;
import org.json.JSONObject;

/**
 * Static lookups over the greenDAO session held by MinolixSDKInternal, plus file paths for
 * downloaded content packages. Every method here is static, and most of them query the local
 * database directly on the calling thread.
 */
public class ContentPackageHelper {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "ContentpackageHelper";

    /**
     * PublicationType value that marks a package's main publication; it is the equality filter in
     * the availability, download and main-publication queries.
     */
    private static final String PUBLICATION_TYPE_MAIN = "Main";
    /**
     * PublicationType value read by homeToPublicationForContentPackage and by no other query here.
     */
    private static final String PUBLICATION_TYPE_HOMETO = "hometo";

    /**
     * Returns true when the package's download token equals, ignoring case, any token in the
     * additional download token list from preferences. A null package gives false before
     * preferences are read, and an empty token list gives false because the loop never runs.
     */
    public static boolean isContentPackageHorsSerie(Context context, ContentPackage contentPackage) {
        if (contentPackage != null) {
            List<String> downloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);
            if (contentPackage != null) {
                for (String token : downloadTokens) {
                    // The package token is the argument of equalsIgnoreCase, so a package whose
                    // token is null matches nothing and the method returns false.
                    if (token.equalsIgnoreCase(contentPackage.getDownloadToken())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a two-part label in the app locale: the full weekday name, one space, then two-digit
     * day, full month name and four-digit year, each part formatted from the same Date.
     */
    public static String getFormattedPubicationDate(Context context, Date publicationDate) {
        Locale locale = TWUtils.getAppLocale(context);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
        String dateString = sdf.format(publicationDate);
        // Reuses the same formatter and its locale for the second part instead of creating a new
        // SimpleDateFormat.
        sdf.applyPattern("dd MMMM yyyy");
        dateString = dateString + " " + sdf.format(publicationDate);
        return dateString;
    }

    /**
     * Formats with a caller-supplied SimpleDateFormat pattern in the app locale; an invalid
     * pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getFormattedPubicationDateWithPattern(Date publicationDate, String pattern, Context context) {
        Locale locale = TWUtils.getAppLocale(context);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        String dateString = sdf.format(publicationDate);
        return dateString;
    }

    /**
     * True when the package has at least one publication row of type Main whose title format
     * matches stringForDownloadMode through SQL LIKE rather than equality. In SQLite, LIKE
     * compares ASCII letters without regard to case and treats % and _ in the format string as
     * wildcards, so it can match rows the eq-based checks below would miss. limit(1) stops the
     * query after the first hit.
     */
    public static boolean pdfPublicationsAvailable(ContentPackage aContentPackage, Context context) {

        // Reads the ID straight from the argument, so aContentPackage must be non-null.
        final long contentPackageID = aContentPackage.getContentPackageID();
        List<ContentPackagePublication> publications = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN), ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(stringForDownloadMode())).limit(1).list();
        Log.d(TAG, "publications: " + publications.size());
        return (publications != null && publications.size() > 0);
    }

    /**
     * Resolves the ID through contentPackageForContentPackageId, which tries the database, then
     * the kiosque manager, then the non-expired shelf manager; the ID has to resolve to a package
     * because pdfPublicationsAvailable reads its ID.
     */
    public static boolean pdfPublicationsAvailableForContentPackageId(long contentPackageID, Context context) {
        ContentPackage aContentPackage = contentPackageForContentPackageId(contentPackageID, context);
        return pdfPublicationsAvailable(aContentPackage, context);
    }

    /**
     * Same LIKE filter as pdfPublicationsAvailable, but fetches the single matching row and
     * reports its Downloaded flag. limit(1) keeps unique() from seeing more than one row; a
     * missing row or a null flag both count as not downloaded.
     */
    public static boolean mainPdfPublicationDownloaded(ContentPackage aContentPackage, Context context) {
        final long contentPackageID = aContentPackage.getContentPackageID();
        ContentPackagePublication contentPackagePublication = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN), ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(stringForDownloadMode())).limit(1).unique();
        return (contentPackagePublication != null && (contentPackagePublication.getDownloaded() != null && contentPackagePublication.getDownloaded()));
    }

    /**
     * Same as mainPdfPublicationDownloaded except the title format must equal
     * stringForDownloadMode exactly, so case or wildcard differences no longer match.
     */
    public static boolean mainTOPublicationDownloaded(ContentPackage aContentPackage, Context context) {
        final long contentPackageID = aContentPackage.getContentPackageID();
        ContentPackagePublication contentPackagePublication = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN), ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode())).limit(1).unique();
        return (contentPackagePublication != null && (contentPackagePublication.getDownloaded() != null && contentPackagePublication.getDownloaded()));
    }

    /**
     * Exact-match counterpart of pdfPublicationsAvailable: true when one Main publication of the
     * package has a title format equal to stringForDownloadMode.
     */
    public static boolean toPublicationAvailable(ContentPackage aContentPackage, Context context) {
        final long contentPackageID = aContentPackage.getContentPackageID();
        List<ContentPackagePublication> publications = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN), ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode())).limit(1).list();
        return (publications != null && publications.size() > 0);
    }

    /**
     * Resolves the package through the same three-stage lookup as
     * pdfPublicationsAvailableForContentPackageId; the ID has to resolve to a package for the
     * delegate to read its ID.
     */
    public static boolean toPublicationAvailableForContentPackageId(long contentPackageID, Context context) {
        ContentPackage aContentPackage = contentPackageForContentPackageId(contentPackageID, context);
        return toPublicationAvailable(aContentPackage, context);
    }

    /**
     * The replica title format from TWAppManager. Every Main-publication query here compares
     * PublicationTitleFormat against it, and isPublicationViewable uses it to choose between
     * counting JSON pages and counting database pages.
     */
    public static String stringForDownloadMode() {
        return TWAppManager.getReplicaPublicationTitleFormat();
    }

    /**
     * Looks up a package in three stages, stopping at the first that returns non-null: the local
     * ContentPackage table, then the kiosque manager, then the non-expired shelf manager. Null
     * comes back only when all three find nothing.
     */
    public static ContentPackage contentPackageForContentPackageId(long contentPackageID, Context context) {
        ContentPackage aContentPackage = null;

        // Try in the local DB
        try {
            // unique() throws when more than one row has this ID; the catch below logs that and
            // lets the lookup fall through to the managers.
            aContentPackage = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.ContentPackageID.eq(contentPackageID)).unique();
            Log.d(TAG, "contentPackageForContentPackageId " + aContentPackage);
        } catch (Exception exception) {
            Log.e(TAG, "contentPackageForContentPackageId " + exception.getMessage());
            exception.printStackTrace();

        }

        // The manager fallbacks run only when the database gave no row or the query threw.
        if (aContentPackage == null) {
            // Try in the kiosque Manager
            aContentPackage = TWKiosqueManager.getInstance(context).getAsContentPackage(contentPackageID);

            if (aContentPackage == null) {
                // Try in the unexpired shelf managers
                aContentPackage = TWNonExpiredShelfPublicationsManager.getInstance(context).getAsContentPackage(contentPackageID);
            }
        }

        return aContentPackage;
    }

    /**
     * Finds the publication row matching both the publication ID and the package ID of a
     * DownloadedPublication. A null argument, no match, or any query exception (including more
     * than one matching row) yields null.
     */
    public static ContentPackagePublication getContentPackagePublication(DownloadedPublication downloadedPublication) {
        if (downloadedPublication == null) {
            return null;
        }
        ContentPackagePublication contentPackagePublication = null;
        try {

            contentPackagePublication = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationID.eq((long) downloadedPublication.getPublicationId()), ContentPackagePublicationDao.Properties.ContentPackageID.eq((long) downloadedPublication.getContentPackageId())).unique();
        } catch (Exception e) {

        }
        return contentPackagePublication;
    }

    /**
     * Returns the Main publication with the lowest PublicationPosition for the package. Unlike
     * mainPublicationForContentPackage it applies no title format filter, so any format qualifies;
     * errors are swallowed and give null.
     */
    public static ContentPackagePublication getMainContentPackagePublication(int contentPackageID) {

        ContentPackagePublication contentPackagePublication = null;

        try {
            List<ContentPackagePublication> list = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq((long) contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN)).orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).limit(1).list();
            if (list != null && list.size() > 0) {
                contentPackagePublication = list.get(0);
            }
        } catch (Exception e) {

        }
        return contentPackagePublication;
    }

    /**
     * Lists every publication of the package regardless of type or format, in database order; when
     * the query throws the result is null rather than an empty list.
     */
    public static List<ContentPackagePublication> getContentPackagePublications(long contentPackageIdFilter) {

        List<ContentPackagePublication> contentPackagePublications = null;

        try {
            contentPackagePublications = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageIdFilter)).list();
        } catch (Exception e) {

        }
        return contentPackagePublications;
    }

    /**
     * Lists downloaded publications across all packages; when the query throws this returns an
     * empty list, unlike getContentPackagePublications, which returns null.
     */
    public static List<ContentPackagePublication> getAllDownloadedContentPackagePublications() {

        List<ContentPackagePublication> contentPackagePublications = null;

        try {
            contentPackagePublications = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.Downloaded.eq(true)).list();
        } catch (Exception e) {
            return Collections.emptyList();
        }
        return contentPackagePublications;
    }


    /**
     * Looks a publication up by its ID alone in the local database; null when there is no row or
     * when the query throws, which includes the case of several rows sharing the ID.
     */
    public static ContentPackagePublication publicationForPublicationId(long publicationId, Context context) {
        ContentPackagePublication aContentPackagePublication = null;

        // Try in the local DB
        try {
            aContentPackagePublication = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationID.eq(publicationId)).unique();
        } catch (Exception exception) {

        }
        return aContentPackagePublication;
    }

    /**
     * Picks the Main publication of the package whose title format equals stringForDownloadMode,
     * taking the lowest PublicationPosition when several qualify. isPublicationDownloaded,
     * isPublicationAvailable, contentPackageMayOpen and firstPagesAreDownloadedForContentPackageId
     * all start from this row; query errors give null.
     */
    public static ContentPackagePublication mainPublicationForContentPackage(long contentPackageID, Context context) {
        ContentPackagePublication contentPackagePublication = null;

        try {
            List<ContentPackagePublication> list = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN), ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode())).orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).limit(1).list();

            if (list != null && list.size() > 0) {
                contentPackagePublication = list.get(0);
            }
        } catch (Exception e) {

        }
        return contentPackagePublication;
    }

    /**
     * Reports the Downloaded flag of the row chosen by mainPublicationForContentPackage, and false
     * when no such row exists.
     */
    public static boolean isPublicationDownloaded(long contentPackageID, TWDownloadHelper.DownloadMode downloadMode, Context context) {

        boolean toAlreadyDownloaded = false;

        ContentPackagePublication contentPackagePublication = mainPublicationForContentPackage(contentPackageID, context);

        if (contentPackagePublication != null) {
            toAlreadyDownloaded = contentPackagePublication.getDownloaded();
        }

        return toAlreadyDownloaded;
    }

    /**
     * True exactly when mainPublicationForContentPackage finds a row; the row's download state
     * plays no part.
     */
    public static boolean isPublicationAvailable(long contentPackageID, TWDownloadHelper.DownloadMode downloadMode, Context context) {
        boolean toAlreadyDownloaded = false;
        ContentPackagePublication contentPackagePublication = mainPublicationForContentPackage(contentPackageID, context);
        if (contentPackagePublication != null) {
            toAlreadyDownloaded = true;
        }

        return toAlreadyDownloaded;
    }

    /**
     * Return whether a main publication is available for a contentPackageID.
     *
     * @param contentPackageID The ID of the ContentPackage
     * @return boolean true if a publication is available
     */
    public static boolean publicationAvailableWithContentPackageId(long contentPackageID, TWDownloadHelper.DownloadMode downloadMode, Context context) {

        boolean publicationAvailable = false;

        try {
            // Same filter and ordering as mainPublicationForContentPackage, so this gives true in
            // the same cases where that method returns a row; a query exception leaves the result
            // false.
            List<ContentPackagePublication> list = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_MAIN), ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode())).orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).limit(1).list();

            if (list != null && list.size() > 0) {

                publicationAvailable = true;
            }
        } catch (Exception e) {

        }

        return publicationAvailable;
    }

    /**
     * Returns the single "hometo" publication of the package, or null when there is none. This
     * query has no try block, so the exception unique() throws for more than one match reaches the
     * caller.
     */
    public static ContentPackagePublication homeToPublicationForContentPackage(long contentPackageID, Context context) {
        return MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID), ContentPackagePublicationDao.Properties.PublicationType.eq(PUBLICATION_TYPE_HOMETO)).unique();
    }

    /**
     * A publication is viewable when its Downloaded flag is set and it has at least one page.
     * Where those pages are counted depends on its title format.
     */
    public static boolean isPublicationViewable(ContentPackagePublication aPublication, Context context) {

        int numberOfPublicationPages = 0;

        // Publications in the stringForDownloadMode format count pages from the JSON publication
        // file in the unzipped package folder; all other formats count PublicationPage rows in the
        // database.
        if (aPublication.getPublicationTitleFormat().equals(stringForDownloadMode())) { // Check for the number of TO pages stored in the JSON file
            try {
                // A null result, which comes back when the folder does not hold exactly one
                // publication- file, leaves the page count at zero, so the method returns false.
                ArrayList<PublicationPage> pagesArray = publicationPagesForTOContentPackageID((int) aPublication.getContentPackageID(), context);

                if (pagesArray != null) {
                    numberOfPublicationPages = pagesArray.size();
                }
            } catch (TWApiException exception) {
                // Any read or parse failure of the JSON file is reported as not viewable instead
                // of being passed on.
                return false;
            }
        } else { // Check for the number of PDF pages stored in the local DB
            List<PublicationPage> pageList = publicationPagesForPublicationId(aPublication.getPublicationID(), context);

            numberOfPublicationPages = pageList.size();
        }

        // Both conditions must hold. For example, a downloaded publication with zero pages returns
        // false, and so does an undownloaded one with thirty pages.
        return (aPublication.getDownloaded() && numberOfPublicationPages > 0);
    }

    /**
     * Lets a package open once more than 20 percent of its main publication's pages are
     * downloaded. The total is the publication's PublicationPage rows and the downloaded count
     * comes from PublicationHelper.pagesDownloadedForPublicationID; with no main publication the
     * result is false.
     */
    public static boolean contentPackageMayOpen(ContentPackage aContentPackage, Context context) {

        ContentPackagePublication publication = mainPublicationForContentPackage((int) aContentPackage.getContentPackageID(), context);

        if (publication != null) {
            List<PublicationPage> publicationPages = publicationPagesForPublicationId(publication.getPublicationID(), context);

            int percentageDownloaded = 0;
            int maxPageCount = publicationPages.size();
            int pageCountDownloaded = PublicationHelper.pagesDownloadedForPublicationID(publication.getPublicationID(), context).size();

            // Integer percentage with truncation, guarded against zero pages. For example, 3 of 12
            // pages gives 25 and opens, 2 of 12 gives 16 and does not, and 1 of 5 gives exactly
            // 20, which also does not open.
            percentageDownloaded = maxPageCount > 0 ? (pageCountDownloaded * 100 / maxPageCount) : 0;

            Log.e(TAG, "percentageDownloaded " + percentageDownloaded + " pageCountDownloaded " + pageCountDownloaded + " maxPageCount " + maxPageCount);

            // The threshold is strict, so exactly 20 percent is not enough.
            if (percentageDownloaded > 20) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the zip path for a package in one of two places. With finalDestination false it is a
     * temporary name in the minolix base directory, for ID 42 "to_zip_contentPackageId_42.zip";
     * with true it is "42.zip" inside the package's HTML5 TO directory. No file or folder is
     * created.
     */
    public static File zipFilePathForContentPackageID(long contentPackageID, Context context, boolean finalDestination) {

        if (!finalDestination) {
            File internalStorageDirectory = FileLocationHelper.minolixBaseDirectory(context);

            return new File(internalStorageDirectory, "to_zip_contentPackageId_" + contentPackageID + ".zip");
        } else {
            File rightToDirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageID);

            return new File(rightToDirectory, contentPackageID + ".zip");
        }
    }

    /**
     * Returns the folder named after the package ID inside its HTML5 TO directory, creating it
     * when missing. mkdir makes only the last level, so creation succeeds only when the TO
     * directory already exists; the File is returned whether or not the folder could be made.
     */
    public static File unzipFilePathForContentPackageID(long contentPackageID, Context context) {
        Log.e(TAG, "unzipFilePathForContentPackageID " + contentPackageID);

        File rightToDirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageID);

        File unzippedFileDirectory = new File(rightToDirectory, contentPackageID + "");

        if (!unzippedFileDirectory.exists()) {
            unzippedFileDirectory.mkdir();
        }

        return unzippedFileDirectory;
    }

    /**
     * Returns a "thumbnails" folder inside the unzipped package folder, creating it with a
     * single-level mkdir when missing. Calling unzipFilePathForContentPackageID first gives the
     * parent its own chance to be created.
     */
    public static File supplementsThumbnailPathForTOContentPackage(long contentPackageID, Context context) {
        File toDirectory = unzipFilePathForContentPackageID(contentPackageID, context);

        File thumbnailsDirectory = new File(toDirectory, "thumbnails");

        if (!thumbnailsDirectory.exists()) {
            thumbnailsDirectory.mkdir();
        }
        return thumbnailsDirectory;
    }

    /**
     * HTML zip counterpart of zipFilePathForContentPackageID: the temporary name
     * "to_zip_html_contentPackageId_<id>.zip" sits in the base directory, while the final file is
     * always called "html.zip" inside the package's TO directory.
     */
    public static File zipHTMLFilePathForContentPackageID(long contentPackageID, Context context, boolean finalDestination) {

        if (!finalDestination) {

            File internalStorageDirectory = FileLocationHelper.minolixBaseDirectory(context);

            return new File(internalStorageDirectory, "to_zip_html_contentPackageId_" + contentPackageID + ".zip");
        } else {
            File rightToDirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageID);

            return new File(rightToDirectory, "html.zip");
        }
    }

    /**
     * Folder for the unzipped HTML content, kept in the base directory rather than in the TO
     * directory; unlike unzipFilePathForContentPackageID it is not created here.
     */
    public static File unzipHTMLFilePathForContentPackageID(long contentPackageID, Context context) {

        File internalStorageDirectory = FileLocationHelper.minolixBaseDirectory(context);

        return new File(internalStorageDirectory, "zip_html_contentPackageId_" + contentPackageID);
    }

    /**
     * Per-package advert folder "advertise_contentPackageId_<id>" in the base directory; the path
     * is returned without being created.
     */
    public static File advertiseFilePathForContentPackageID(long contentPackageID, Context context) {

        File internalStorageDirectory = FileLocationHelper.minolixBaseDirectory(context);

        return new File(internalStorageDirectory, "advertise_contentPackageId_" + contentPackageID);
    }

    /**
     * Per-advert folder nested inside the package's advert folder; the slash in the child string
     * adds the extra path level, giving "advertise_contentPackageId_<id>/advertise_<name>".
     */
    public static File advertiseFilePathForContentPackageID(long contentPackageID, String advertiseName, Context context) {
        File internalStorageDirectory = FileLocationHelper.minolixBaseDirectory(context);

        return new File(internalStorageDirectory, "advertise_contentPackageId_" + contentPackageID + "/advertise_" + advertiseName);
    }

    /**
     * Builds the image file name from the advert name. For name "x", portrait gives
     * "advertise_x_p.jpg" and landscape gives "advertise_x.jpg".
     */
    public static File advertiseImageFilePath(File advertiseFilePath, String advertiseName, boolean portrait) {

        String advertiseImageName = "advertise_" + advertiseName;

        if (portrait) {
            advertiseImageName += "_p";
        }

        advertiseImageName += ".jpg";

        return new File(advertiseFilePath, advertiseImageName);
    }

    /**
     * Thumbnail variant of advertiseImageFilePath with "_thumb" before the orientation suffix. For
     * name "x", portrait gives "advertise_x_thumb_p.jpg" and landscape gives
     * "advertise_x_thumb.jpg".
     */
    public static File advertiseImageThumbFilePath(File advertiseFilePath, String advertiseName, boolean portrait) {
        String advertiseImageName = "advertise_" + advertiseName + "_thumb";

        if (portrait) {
            advertiseImageName += "_p";
        }

        advertiseImageName += ".jpg";

        return new File(advertiseFilePath, advertiseImageName);
    }

    /**
     * Chooses the advert thumbnail for the device. Tablets in landscape get the landscape
     * thumbnail, tablets in any other orientation get the portrait one, and phones get the
     * portrait one whatever their orientation. The orientation is read from the current resource
     * configuration at call time.
     */
    public static File getDeviceSpecificAdvertiseThumbFile(long contentPackageID, String advertiseName, Context context) {
        File advertiseFilePath = ContentPackageHelper.advertiseFilePathForContentPackageID(contentPackageID, advertiseName, context);

        Log.e(TAG, "advertiseFilePath " + advertiseFilePath);

        int orientation = context.getResources().getConfiguration().orientation;
        File imageFile = null;

        if (TWUtils.isTablet(context)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageFile = ContentPackageHelper.advertiseImageThumbFilePath(advertiseFilePath, advertiseName, false);
            } else {
                imageFile = ContentPackageHelper.advertiseImageThumbFilePath(advertiseFilePath, advertiseName, true);
            }
        } else {
            imageFile = ContentPackageHelper.advertiseImageThumbFilePath(advertiseFilePath, advertiseName, true);
        }

        // The path is returned whether or not the file exists; existence is only logged, so
        // callers must check it themselves.
        Log.e(TAG, "imageFile " + imageFile.getAbsolutePath());
        Log.e(TAG, "imageFile exists " + imageFile.exists());

        return imageFile;
    }

    /**
     * Returns the single file in the unzipped package folder whose name starts with
     * "publication-". Null comes back when no such file exists, when more than one does, or when
     * listFiles returns null because the folder cannot be listed.
     */
    public static File publicationFileForContentPackageId(long contentPackageId, Context context) {
        File unzipFilePath = unzipFilePathForContentPackageID(contentPackageId, context);

        File[] pdfFileArray = unzipFilePath.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {

                // A "publicationTDM-" file does not match this prefix, because the character after
                // "publication" is "T" rather than "-".
                return filename.startsWith("publication-"); // returns true if the filename starts with publication-
            }
        });

        if (pdfFileArray != null) {

            if (pdfFileArray.length == 1) {

                return pdfFileArray[0];
            } else {

                return null;
            }
        } else {

            return null;
        }
    }

    /**
     * Returns the single "publicationTDM-" file in the unzipped package folder, with the same null
     * cases as publicationFileForContentPackageId: none, several, or an unlistable folder.
     */
    public static File publicationTDMFileForContentPackageId(long contentPackageId, Context context, boolean unzipped) {
        File unzipFilePath = unzipFilePathForContentPackageID(contentPackageId, context);

        File[] tdmFileArray = unzipFilePath.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {

                return filename.startsWith("publicationTDM-"); // returns true if the filename starts with publicationTDM-
            }
        });

        if (tdmFileArray != null) {

            if (tdmFileArray.length == 1) {

                return tdmFileArray[0];
            } else {

                return null;
            }
        } else {

            return null;
        }
    }

    /**
     * True when publicationTDMFileForContentPackageId found exactly one TDM file and that file
     * still exists.
     */
    public static boolean isPublicationTDMFileForContentPackageIdExists(long contentPackageId, Context context, boolean unzipped) {

        File aFile = publicationTDMFileForContentPackageId(contentPackageId, context, unzipped);

        if (aFile != null && aFile.exists()) {

            return true;
        }

        return false;
    }

    /**
     * Resolves the package's main publication through mainPublicationForContentPackage and checks
     * its first pages with the overload below; with no main publication the result is false.
     */
    public static boolean firstPagesAreDownloadedForContentPackageId(long contentPackageId, Context context) {

        ContentPackagePublication publication = mainPublicationForContentPackage((int) contentPackageId, context);

        if (publication != null) {

            return firstPagesAreDownloadedForContentPackageId(contentPackageId, publication.getPublicationID(), context);
        }

        return false;
    }

    /**
     * Returns the number of pages for all non-optional publications plus the downloaded optional ones.
     *
     * @param contentPackageID the contentpackageID
     * @return the total number of pages
     */
    public static int getNumberOfPagesForAllPublications(long contentPackageID, Context c) {
        int numberOfPages = 0;
        QueryBuilder<ContentPackagePublication> listQuery = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder();
        WhereCondition contentPackageIDCondition = ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID);

        List<ContentPackagePublication> listContentPackage = listQuery.where(contentPackageIDCondition).list();
        for (ContentPackagePublication contentPackagePublication : listContentPackage) {
            // Mandatory publications always add their page count, while optional ones add it only
            // once downloaded. For example, a mandatory 20-page publication, a downloaded optional
            // 8-page one and an undownloaded optional 4-page one total 28.
            if (!contentPackagePublication.getOptional()) {
                numberOfPages += contentPackagePublication.getNumberOfPages();
            } else if (contentPackagePublication.getOptional() && contentPackagePublication.getDownloaded()) {
                numberOfPages += contentPackagePublication.getNumberOfPages();
            }
        }

        return numberOfPages;
    }

    /**
     * True when the publication's first five pages by PageNumber all have PDFDownloaded set. A
     * publication with no page rows gives false; one with fewer than five rows is judged on all
     * the rows it has.
     */
    public static boolean firstPagesAreDownloadedForContentPackageId(long contentPackageId, long publicationId, Context context) {

        QueryBuilder<PublicationPage> queryBuilder = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publicationId));
        boolean firstPagesAreloaded = true;

        // Only the five lowest page numbers are fetched, so later pages never affect the result.
        List<PublicationPage> pages = queryBuilder.orderAsc(PublicationPageDao.Properties.PageNumber).limit(5).list();

        if (pages.size() > 0) {

            for (PublicationPage page : pages) {
                // A null PDFDownloaded flag counts as not downloaded, just like false; the loop
                // keeps going after a miss but cannot turn the result back to true.
                if (!(page.getPDFDownloaded() != null && page.getPDFDownloaded())) {

                    firstPagesAreloaded = false;

                }
            }
        } else {

            return false;
        }

        return firstPagesAreloaded;
    }

    /**
     * All PublicationPage rows of the publication, in ascending page number; an empty list when
     * there are none.
     */
    public static List<PublicationPage> publicationPagesForPublicationId(long publicationId, Context context) {

        return MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publicationId)).orderAsc(PublicationPageDao.Properties.PageNumber).list();
    }

    /**
     * Only the pages whose PDFDownloaded column is true, in ascending page number.
     */
    public static List<PublicationPage> downloadedPublicationPagesForPublicationId(long publicationId, Context context) {

        return MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publicationId), PublicationPageDao.Properties.PDFDownloaded.eq(true)).orderAsc(PublicationPageDao.Properties.PageNumber).list();
    }

    /**
     * Reads the package's "publication-" JSON file in full, builds pages with DownloadHelperParser
     * and returns them sorted by page number. Null comes back when
     * publicationFileForContentPackageId finds no single file; any failure while reading, parsing
     * or building is rethrown as TWApiException carrying the original message.
     */
    public static ArrayList<PublicationPage> publicationPagesForTOContentPackageID(long contentPackageID, Context context) throws TWApiException {

        File aFile = publicationFileForContentPackageId(contentPackageID, context);

        if (aFile != null) {
            FileInputStream fin = null;
            BufferedReader bufferedReader = null;

            try {
                fin = new FileInputStream(aFile);
                // InputStreamReader without a charset argument decodes with the platform default,
                // which is UTF-8 on Android.
                bufferedReader = new BufferedReader(new InputStreamReader(fin));
                String response = "";

                StringBuffer stringBuffer = new StringBuffer(response);

                String inputLine = "";

                // readLine drops line terminators, so lines are joined with no separator; JSON
                // treats newlines between tokens as whitespace, so the parse result is unchanged.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuffer.append(inputLine);
                }
                response = stringBuffer.toString();

                JSONObject jsonObject = new JSONObject(response);

                DownloadHelperParser parser = new DownloadHelperParser(context);

                ArrayList<PublicationPage> publicationPagesList = parser.publicationPagesForContentpackageId(jsonObject);

                // Sorts with PublicationPageNumberComparator so callers receive pages in ascending
                // page number whatever order the JSON used.
                Collections.sort(publicationPagesList, new PublicationPageNumberComparator());

                // Copies the sorted list into a new ArrayList to satisfy the declared return type.
                ArrayList<PublicationPage> pages = new ArrayList<>(publicationPagesList);

                return pages;

            } catch (Exception e) {
                e.printStackTrace();
                throw new TWApiException(e.getMessage());
            } finally {
                // When the FileInputStream constructor throws, both readers are still null here,
                // so each one is closed only when it was opened.
                try {
                    // Closing the BufferedReader also closes the InputStreamReader and the
                    // FileInputStream beneath it; the second close on fin then has no effect,
                    // since closing an already closed stream is a no-op.
                    if (bufferedReader != null) bufferedReader.close();
                    if (fin != null) fin.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    // An exception thrown from this finally block takes the place of any exception
                    // the try block threw, so a failed close is what the caller sees.
                    throw new TWApiException(ioException.getMessage());
                }
            }
        } else {

            return null;
        }

    }

    /**
     * TDM counterpart of publicationPagesForTOContentPackageID: it parses the "publicationTDM-"
     * file into page templates with DownloadHelperParser. Null comes back when no single TDM file
     * exists, and failures become TWApiException.
     */
    public static ArrayList<TWPublicationPage> pageTemplatesForTOContentPackageId(long contentPackageID, Context context) throws TWApiException {
        File aFile = publicationTDMFileForContentPackageId(contentPackageID, context, true);

        if (aFile != null) {
            FileInputStream fin = null;
            BufferedReader bufferedReader = null;

            try {
                fin = new FileInputStream(aFile);
                bufferedReader = new BufferedReader(new InputStreamReader(fin));
                String response = "";

                StringBuffer stringBuffer = new StringBuffer(response);

                String inputLine = "";

                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuffer.append(inputLine);
                }
                response = stringBuffer.toString();

                JSONObject jsonObject = new JSONObject(response);

                DownloadHelperParser parser = new DownloadHelperParser(context);

                List<TWPublicationPage> pageTemplates = parser.pageTemplatesForContentPackageId(jsonObject);

                // Templates are ordered by publication page ID, not by page number as the
                // PublicationPage list is.
                Collections.sort(pageTemplates, new TWPublicationPageNumberComparator());

                ArrayList<TWPublicationPage> pages = new ArrayList<>(pageTemplates);

                return pages;

            } catch (Exception e) {
                e.printStackTrace();
                throw new TWApiException(e.getMessage());
            } finally {
                try {
                    if (bufferedReader != null) bufferedReader.close();
                    if (fin != null) fin.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    throw new TWApiException(ioException.getMessage());
                }
            }
        } else {

            return null;
        }
    }

    /**
     * Orders PublicationPage objects by ascending page number; the Integer casts let compareTo
     * give the usual negative, zero or positive result.
     */
    public static class PublicationPageNumberComparator implements Comparator<PublicationPage> {

        @Override
        public int compare(PublicationPage lhs, PublicationPage rhs) {

            return ((Integer) lhs.getPageNumber()).compareTo((Integer) rhs.getPageNumber());
        }
    }

    /**
     * Orders TWPublicationPage objects by ascending publication page ID.
     */
    public static class TWPublicationPageNumberComparator implements Comparator<TWPublicationPage> {

        @Override
        public int compare(TWPublicationPage lhs, TWPublicationPage rhs) {

            return ((Integer) lhs.getPublicationPageId()).compareTo((Integer) rhs.getPublicationPageId());
        }
    }

    /**
     * Newest package, by publication date, for the default download token with quality "1".
     * limit(1) means unique() sees at most one row, so no duplicate exception arises; an
     * IllegalArgumentException while building or running the query gives null.
     */
    public static ContentPackage latestContentPackage(Context context) {

        ContentPackage result = null;

        try {

            result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken()), ContentPackageDao.Properties.Quality.eq("1")).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(1).unique();

        } catch (IllegalArgumentException argumentException) {

            return null;
        }

        return result;
    }

    public static List<ContentPackage> getAllContentPackagesWithoutHorsSeries(Context context) {

        List<ContentPackage> result = null;

        // Excludes every additional token through notIn and keeps quality "1", newest first, with
        // no row limit. Packages of any other token, not only the default one, are therefore
        // included.
        result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.notIn(TWPreferencesHelper.getAdditionalDownloadTokens(context)), ContentPackageDao.Properties.Quality.eq("1")).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).list();

        return result;
    }

    /**
     * Newest packages of the default token with quality "1", up to limit rows. A null default
     * token returns a new empty list without running the query.
     */
    public static List<ContentPackage> getAllContentPackagesForDefaultDownloadToken(Context context, int limit) {

        String defaultDownloadToken = TWPreferencesHelper.getDownloadToken();

        if (defaultDownloadToken == null) {
            return new ArrayList<>();
        }

        List<ContentPackage> result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(defaultDownloadToken), ContentPackageDao.Properties.Quality.eq("1")).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(limit).list();

        return result;
    }

    /**
     * Uses the package count from ReplicaReaderConfigurator's API configuration as the limit.
     */
    public static List<ContentPackage> getAllContentPackagesForDefaultDownloadToken(Context context) {

        return getAllContentPackagesForDefaultDownloadToken(context, ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getNumberOfContentPackagesToFetch());
    }

    /**
     * Newest quality "1" packages of the given token, capped at the configured package count.
     */
    public static List<ContentPackage> getAllContentPackagesForDownloadToken(Context context, String downloadToken) {

        Log.e(TAG, "getAllContentPackagesForDownloadToken " + downloadToken);

        int limit = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getNumberOfContentPackagesToFetch();

        List<ContentPackage> result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1")).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(limit).list();

        return result;
    }

    /**
     * Same as getAllContentPackagesForDownloadToken, but also requires an expiration date at or
     * after the current time, taken once when the method starts.
     */
    public static List<ContentPackage> getAllNonExpiredContentPackagesForDownloadToken(Context context, String downloadToken) {

        Log.e(TAG, "getAllNonExpiredContentPackagesForDownloadToken " + downloadToken);

        int limit = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getNumberOfContentPackagesToFetch();
        Date currentDate = new Date();

        List<ContentPackage> result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageExpirationDate.ge(currentDate)).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(limit).list();

        Log.d(TAG, "elements: " + result);

        return result;
    }

    /**
     * Same as getAllContentPackagesForDownloadToken, but keeps only packages whose
     * ContentPackageDownloaded column is true.
     */
    public static List<ContentPackage> getAllDownloadedContentPackagesForDownloadToken(Context context, String downloadToken) {

        Log.e(TAG, "getAllDownloadedContentPackagesForDownloadToken " + downloadToken);

        int limit = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getNumberOfContentPackagesToFetch();
        List<ContentPackage> result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(limit).list();

        Log.d(TAG, "elements: " + result);

        return result;
    }

    /**
     * Keeps packages of the token with quality "1" whose expiration date is at or after the
     * current time, newest first, capped at the configured package count.
     */
    public static List<ContentPackage> getAllDownloadedOrNotExpiredContentPackagesForDownloadToken(Context context, String downloadToken) {

        Log.e(TAG, "getAllDownloadedOrNotExpiredContentPackagesForDownloadToken " + downloadToken);

        Date currentDate = new Date();
        int limit = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getNumberOfContentPackagesToFetch();

        QueryBuilder<ContentPackage> queryBuilder = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder();

        queryBuilder.where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageExpirationDate.ge(currentDate));
        queryBuilder.orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(limit);

        return queryBuilder.list();
    }

    /**
     * Downloaded packages of the token, newest first, with no quality filter. A positive
     * limitValue keeps that many newest rows (3 keeps the three newest), and zero or a negative
     * value keeps them all.
     */
    public static List<ContentPackage> getAllContentPackagesToKeepForDownloadToken(Context context, String downloadToken, int limitValue) {

        Log.e(TAG, "getAllContentPackagesForDownloadToken " + downloadToken);

        QueryBuilder<ContentPackage> queryBuilder = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate);

        if (limitValue > 0) queryBuilder.limit(limitValue);

        List<ContentPackage> list = queryBuilder.list();

        return list;
    }

    /**
     * Returns packages of every token published strictly after limitValue, in database order; the
     * date string is used only in the log message.
     */
    public static List<ContentPackage> getAllContentPackagesToKeepForDate(Context context, String date, Date limitValue) {

        Log.e(TAG, "getAllContentPackagesForDownloadToken " + date);

        return MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.ContentPackagePublicationDate.gt(limitValue)).list();
    }

    /**
     * Newest quality "1" package for the live news token from preferences. A null context returns
     * null before the database is touched, and an IllegalArgumentException from the query also
     * gives null.
     */
    public static ContentPackage latestLiveNewsContentPackage(Context context) {

        ContentPackage result = null;

        if (context != null) {

            try {

                result = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getLiveNewsDownloadToken(context)), ContentPackageDao.Properties.Quality.eq("1")).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(1).unique();

            } catch (IllegalArgumentException argumentException) {

                return null;
            }

            return result;
        }

        return null;
    }

    /**
     * Returns "teaser_<id>.json" in the teaser list directory, creating it empty when missing. If
     * creation throws IOException, for example because the directory is absent, the result is
     * null; an existing file is returned untouched.
     */
    public static File teaserListFileForContentPackageId(long contentPackageID, Context context) {
        File parentDirectory = TWDownloadFileManager.getTeaserListDirectory(context);

        File teasersFile = new File(parentDirectory, "teaser_" + contentPackageID + ".json");

        if (!teasersFile.exists()) {
            try {
                teasersFile.createNewFile();

                return teasersFile;
            } catch (IOException ioException) {

                return null;
            }
        } else {

            return teasersFile;
        }
    }

    /**
     * Picks which edition to show for a package's publication day. It takes the default-token list
     * (newest first, capped at the configured count) and collects the packages published on the
     * same calendar day. With at most one such package the input comes back unchanged, including
     * when the input is missing from that list.
     */
    public static ContentPackage getMostRecentEditionForContentPackage(Context context, ContentPackage contentPackage) {

        Log.d(TAG, "getExtraContentPackage " + contentPackage);

        if (contentPackage == null) {
            return null;
        }

        List<ContentPackage> allContentPackages = getAllContentPackagesForDefaultDownloadToken(context);

        ArrayList<ContentPackage> editionsForDate = new ArrayList<>();

        for (ContentPackage cp : allContentPackages) {

            if (DateUtils.isSameDay(contentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                editionsForDate.add(cp);
            }
        }

        if (editionsForDate.size() > 1) {

            ContentPackage extraContentPackage = null;
            ContentPackage daliyContentPackage = null;

            // Because the list is newest first, extraContentPackage ends up as the last "Extra"
            // format seen and daliyContentPackage as the first non-Extra one.
            for (ContentPackage cp : editionsForDate) {

                if (cp.getContentPackageFormat().startsWith("Extra")) {
                    extraContentPackage = cp;
                } else {

                    if (daliyContentPackage == null) {
                        daliyContentPackage = cp;
                    }
                }
            }

            // The input comes back only when it is that chosen Extra package, compared by ID;
            // otherwise the daily one is returned. For example, with Extra 7 and daily 8 on one
            // day, input 7 yields 7 and input 8 yields 8. When every same-day package is Extra and
            // the input is not the chosen one, the result is null.
            if (extraContentPackage != null && contentPackage.getContentPackageID() == extraContentPackage.getContentPackageID()) { //return Extra or Daily

                return extraContentPackage;
            } else {
                return daliyContentPackage;
            }
        }

        return contentPackage;
    }

    /**
     * Counts the default-token packages, within the configured cap, that share the given package's
     * calendar day. The count includes the package itself when it is in that list, so a day with a
     * daily and an Extra edition gives 2.
     */
    public static int getNumberOfEditionsForContentPackage(Context context, ContentPackage contentPackage) {

        List<ContentPackage> allContentPackages = getAllContentPackagesForDefaultDownloadToken(context);

        ArrayList<ContentPackage> editionsForDate = new ArrayList<>();

        for (ContentPackage cp : allContentPackages) {

            if (DateUtils.isSameDay(contentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                editionsForDate.add(cp);
            }
        }

        return editionsForDate.size();
    }

    /**
     * Returns the same-day packages within the configured cap, minus the given one.
     */
    public static ArrayList<ContentPackage> getExtraContentPackages(Context context, ContentPackage contentPackage) {

        List<ContentPackage> allContentPackages = getAllContentPackagesForDefaultDownloadToken(context);
        ArrayList<ContentPackage> editionsForDate = new ArrayList<>();

        for (ContentPackage cp : allContentPackages) {

            if (DateUtils.isSameDay(contentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                editionsForDate.add(cp);
            }
        }

        // remove(Object) drops the first element equal to contentPackage under
        // ContentPackage.equals; if none is equal, every same-day entry stays.
        editionsForDate.remove(contentPackage); // Remove the given ContentPackage itself
        return editionsForDate;
    }

    /**
     * Concatenates each additional token's newest quality "1" packages in token order. Each block
     * is newest first, but the combined list is not sorted by date across tokens.
     */
    public static ArrayList<ContentPackage> getAdditionalContentPackages(Context context) {
        List<String> downloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);
        ArrayList<ContentPackage> result = new ArrayList<>();

        for (String downloadToken : downloadTokens) {
            List<ContentPackage> cps = getAllContentPackagesForDownloadToken(context, downloadToken);
            result.addAll(cps);
        }

        return result;
    }

    /**
     * Concatenates, in token order, each additional token's quality "1" packages that have not yet
     * expired.
     */
    public static ArrayList<ContentPackage> getAdditionalDownloadedOrNotExpiredContentPackages(Context context) {
        List<String> downloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);
        ArrayList<ContentPackage> result = new ArrayList<>();

        for (String downloadToken : downloadTokens) {
            List<ContentPackage> cps = getAllDownloadedOrNotExpiredContentPackagesForDownloadToken(context, downloadToken);
            result.addAll(cps);
        }

        return result;
    }

    /**
     * Filters the additional non-expired packages by format. "ExtraFree" is always kept,
     * "ExtraSubscription" is kept only for a logged-in user whose locally stored SupportedProducts
     * allow extra subscriptions, and every other format is dropped.
     */
    public static ArrayList<ContentPackage> getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(Context context) {
        List<ContentPackage> allAdditionalContentPackages = getAdditionalDownloadedOrNotExpiredContentPackages(context);
        ArrayList<ContentPackage> contentPackages = new ArrayList<>();

        boolean allowExtraSubscriptionYes = false;

        int subscriptionID = TWLoginHelper.getSubscriptionID(context);

        // A subscription ID of 0 means nobody is logged in, so the stored SupportedProducts are
        // not read and only ExtraFree packages pass.
        boolean loggedIn = (subscriptionID != 0);

        if (loggedIn) {
            SupportedProducts result = SupportedProducts.getLocalSupportedProducts(context);
            allowExtraSubscriptionYes = result.getExtraSubscription();
        }

        for (ContentPackage contentPackage : allAdditionalContentPackages) {

            if ("ExtraFree".equals(contentPackage.getContentPackageFormat())) {
                contentPackages.add(contentPackage);
            } else if (allowExtraSubscriptionYes && "ExtraSubscription".equals(contentPackage.getContentPackageFormat())) {
                contentPackages.add(contentPackage);
            }
        }

        return contentPackages;
    }

    /**
     * Returns the first element of the token-ordered concatenation: the newest package of the
     * first additional token that has any, not necessarily the newest across all tokens. Null when
     * no token has packages.
     */
    public static ContentPackage getLastAdditionalContentPackage(Context context) {
        List<String> downloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);
        ArrayList<ContentPackage> result = new ArrayList<>();

        for (String downloadToken : downloadTokens) {
            List<ContentPackage> cps = getAllContentPackagesForDownloadToken(context, downloadToken);
            result.addAll(cps);
        }

        if (result.size() > 0) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Scans the ten newest quality "1" packages of the default token and returns the first whose
     * format is non-null and does not start with "Extra". Null when all ten are Extra or lack a
     * format, or when an IllegalArgumentException arises.
     */
    public static ContentPackage latestDailyContentPackage(Context context) {

        ContentPackage result = null;

        try {

            List<ContentPackage> possibilities = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken()), ContentPackageDao.Properties.Quality.eq("1")).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).limit(10).list();

            for (ContentPackage contentPackage : possibilities) {

                if (contentPackage.getContentPackageFormat() != null) {

                    if (!contentPackage.getContentPackageFormat().startsWith("Extra")) {

                        return contentPackage;
                    }
                }
            }
        } catch (IllegalArgumentException argumentException) {

            return null;
        }

        return null;
    }

    /**
     * Finds latestDailyContentPackage, collects the default-token packages from the same calendar
     * day, and returns the first non-Extra one in that newest-first list. Null when there is no
     * latest daily package or no non-Extra entry for that day.
     */
    public static ContentPackage getOldestContentPackageForLatestDate(Context context) {

        ContentPackage latestDailyContentPackage = latestDailyContentPackage(context);

        if (latestDailyContentPackage != null) {
            List<ContentPackage> allContentPackages = getAllContentPackagesForDefaultDownloadToken(context);
            ArrayList<ContentPackage> contentPackagesForDate = new ArrayList<>();

            for (ContentPackage contentPackage : allContentPackages) {

                if (DateUtils.isSameDay(latestDailyContentPackage.getContentPackagePublicationDate(), contentPackage.getContentPackagePublicationDate())) {
                    Log.d(TAG, "contentPackagesForDate " + contentPackage.getContentPackagePublicationDate());
                    contentPackagesForDate.add(contentPackage);
                }
            }

            for (ContentPackage contentPackage : contentPackagesForDate) {

                if (contentPackage.getContentPackageFormat().startsWith("Extra") == false) {
                    return contentPackage;
                }
            }
        }

        return null;
    }

    /**
     * Returns the ten newest quality "1" packages of the default token as a new ArrayList, or null
     * when context is null; a null default token gives an empty list.
     */
    public static ArrayList<ContentPackage> getLastContentPackages(Context context, ContentPackage latestContentPackage) {

        if (context != null) {

            List<ContentPackage> possibilities = getAllContentPackagesForDefaultDownloadToken(context, 10);
            return new ArrayList<ContentPackage>(possibilities);
        }

        return null;
    }
}
