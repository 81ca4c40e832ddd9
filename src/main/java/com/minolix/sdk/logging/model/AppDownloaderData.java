/*
 * Carries the download fields of a log record as immutable values mapped to Gson keys. Every field
 * is a boxed type so an unknown value can stay null. Gson leaves null fields out by default, so a
 * record made with the short constructor writes only download_token and download_type.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

final public class AppDownloaderData {

    @SerializedName("download_id") public final Long downloadId;
    @SerializedName("download_token") public final String downloadToken;
    @SerializedName("is_preview") public final Boolean isPreview;
    @SerializedName("download_type") public final String downloadType;
    @SerializedName("download_duration_ms") public final Long downloadDurationMs;
    @SerializedName("assets_download_duration_ms") public final Long assetsDownloadDurationMs;
    @SerializedName("total") public final Long total;
    @SerializedName("received") public final Long received;
    @SerializedName("size") public final Long size;
    @SerializedName("recursion_depth") public final Long recursionDepth;
    @SerializedName("number_of_retries") public final Long numberOfRetries;
    @SerializedName("missing_files") public final String missingFiles;

    /**
     * Short form for events that know only the token and the type. The other ten fields are passed
     * as null, in the positional order of the full constructor below.
     */
    public AppDownloaderData(String downloadToken, String downloadType) {
        this (
            null, downloadToken, null, downloadType, null,
            null, null, null, null, null, null, null
        );
    }

    /**
     * Takes all twelve fields in the order they are declared. No argument is checked, so any of
     * them may be null; the two duration fields hold milliseconds.
     */
    public AppDownloaderData(Long downloadId, String downloadToken, Boolean isPreview, String downloadType, Long downloadDurationMs, Long assetsDownloadDurationMs, Long total, Long received, Long size, Long recursionDepth, Long numberOfRetries, String missingFiles) {

        this.downloadId = downloadId;
        this.downloadToken = downloadToken;
        this.isPreview = isPreview;
        this.downloadType = downloadType;

        this.downloadDurationMs = downloadDurationMs;
        this.assetsDownloadDurationMs = assetsDownloadDurationMs;
        this.total = total;
        this.received = received;
        this.size = size;
        this.recursionDepth = recursionDepth;
        this.numberOfRetries = numberOfRetries;
        this.missingFiles = missingFiles;

    }

}
