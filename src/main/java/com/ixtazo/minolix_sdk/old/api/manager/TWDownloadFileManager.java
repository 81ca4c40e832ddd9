/*
 * Builds on-disk folder and file locations for downloaded content under the SDK base directory,
 * creating each folder the first time it is requested. The folder getters chain together. HTML5TO
 * sits under the base directory, and the covers, DefaultReader and per-package folders sit under
 * HTML5TO, so asking for a nested folder first creates its parent through the nested call.
 * Per-package file paths are named from an id, and these file getters only build the path without
 * creating or checking the file itself.
 */
package com.ixtazo.minolix_sdk.old.api.manager;

import android.content.Context;

import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;
import com.ixtazo.minolix_sdk.old.utils.helper.FileLocationHelper;

import java.io.File;

public class TWDownloadFileManager {

    private static final String TAG = "TWDownloadFileManager";

    public static File getCoverThumbnailDirectory(final Context context){

        File rootDir = getHtml5TODirectory(context);
        File folder = new File(rootDir, "covers");
        // mkdir creates only the last path segment, and its boolean result is ignored, so the
        // caller gets this File whether or not creation succeeded; every folder getter here
        // follows the same pattern.
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    public static File getLogcatDirectory(final Context context){

        // Unlike the covers and DefaultReader folders, the logcat folder sits directly under the
        // base directory, not under HTML5TO.
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        File folder = new File(baseDir, "logcat");
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    /**
     * Return the folder
     * {app-dir}/TeaserList
     */
    public static File getTeaserListDirectory(final Context context){

        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        File folder = new File(baseDir, "TeaserList");
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    /**
     * Return the folder
     * {app-dir}/HTML5TO
     */
    public static File getHtml5TODirectory(final Context context){

        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        File folder = new File(baseDir, "HTML5TO");
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    public static File getDefaultReaderDirectory(final Context context){

        File baseDir = getHtml5TODirectory(context);
        File folder = new File(baseDir, "DefaultReader");
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    public static File getDefaultReaderHtmlFile(final Context context){

        File baseDir = getDefaultReaderDirectory(context);
        // The device class picks the entry page: tablets get html/index.html and other devices get
        // html/index_phone.html, both inside DefaultReader. Neither the file nor its html folder
        // is created here.
        if (TWUtils.isTablet(context)) {
            return new File(baseDir, "html/index.html");
        } else {
            return new File(baseDir, "html/index_phone.html");
        }
    }

    /**
     * Return the folder
     * {app-dir}/HTML5TO/[contentPackageId]
     */
    public static File getHtml5TODirectoryForContentPackageId(final Context context, final long contentPackageId){

        File baseDir = getHtml5TODirectory(context);

        // The id alone becomes the folder name; for example, package 42 gives HTML5TO/42.
        File folder = new File(baseDir, "" + contentPackageId);
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    public static File getContentDirectoryForContentPackageId(final Context context, final long contentPackageId){

        File baseDir = getHtml5TODirectory(context);

        // The path repeats the id, so package 42 gives HTML5TO/42/42. mkdir creates only the final
        // 42, so the HTML5TO/42 level must already exist for creation to succeed, and
        // getHtml5TODirectoryForContentPackageId is what creates that level.
        File folder = new File(baseDir, contentPackageId +"/"+contentPackageId);
        if(!folder.exists()){
            folder.mkdir();
        }
        return folder;
    }

    /**
     * Return the file location for the cover
     * {app-dir}/HTML5TO/covers/cover-[contentPackageId].jpg
     */
    public static File getContentPackageCoverThumbPathWithID(int contentPackageId, final Context context) {

        File folder = getCoverThumbnailDirectory(context);
        // Only the covers and HTML5TO folders are created on the way; the jpg itself is neither
        // created nor checked for existence.
        File retFile = new  File(folder, "cover-"+contentPackageId+".jpg");
        return retFile;
    }

    /**
     * Return the file location for small image location
     * {app-dir}/HTML5TO/covers/coversmall-[contentPackageId].jpg
     */
    public static File getContentPackageCoverThumbSmallPathWithID(int contentPackageId, final Context context){
        File folder = getCoverThumbnailDirectory(context);
        File retFile = new  File(folder, "coversmall-"+contentPackageId+".jpg");
        return retFile;
    }

    /**
     * Return the file location for images for the teaser list
     * {app-dir}/TeaserList/teaser-image-[contentPackageId].jpg
     */
    public static File getTeaserListThumbnailPathWithID(int contentPackageId, final Context context){
        File folder = getTeaserListDirectory(context);
        File retFile = new  File(folder, "teaser-image-"+contentPackageId+".jpg");
        return retFile;
    }

    /**
     * Return the thumbnail file of the given publication, with the "publication_thumbmail-" prefix,
     * inside the supplements thumbnail folder of the content package
     */
    public static File getSupplementThumbnailPathForTOContentPackagePublication(ContentPackagePublication contentPackagePublication, long contentPackageId, final Context context){

        // The supplements thumbnail folder is resolved by the content package helper, keyed by the
        // package id.
        File supplementFolder = ContentPackageHelper.supplementsThumbnailPathForTOContentPackage(contentPackageId, context);
        int publicationId = contentPackagePublication.getPublicationThumbnail();
        // The number in the name is the publication's thumbnail value, not the package id; for
        // example, a thumbnail value of 7 gives publication_thumbmail-7.png.
        File file = new File(supplementFolder, "publication_thumbmail-"+publicationId+".png");

        return file;
    }


}
