/*
 * Groups a version with the optional download, content package and publication sections. The
 * one-argument constructor leaves all three sections null, so Gson omits them.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

/**
 * Vendor-specific section of a log under the "minolix" key.
 */
final public class MinolixData {

    @SerializedName("version") public final String version;
    @SerializedName("app_downloader") public final AppDownloaderData appDownloader;
    @SerializedName("contentpackage") public final ContentPackageData contentPackage;
    @SerializedName("publication") public final PublicationData publication;

    public MinolixData(String version) {
        this(version, null, null, null);
    }

    /**
     * The argument order differs from the field order: the content package and publication come
     * before the download data.
     */
    public MinolixData(String version, ContentPackageData contentPackage, PublicationData publication, AppDownloaderData appDownloader) {
        this.version = version;
        this.contentPackage = contentPackage;
        this.publication = publication;
        this.appDownloader = appDownloader;
    }

}
