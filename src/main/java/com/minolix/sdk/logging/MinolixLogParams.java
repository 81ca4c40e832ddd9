package com.minolix.sdk.logging;

import com.minolix.sdk.logging.model.AppDownloaderData;
import com.minolix.sdk.logging.model.ContentPackageData;
import com.minolix.sdk.logging.model.EventData;
import com.minolix.sdk.logging.model.PublicationData;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters to pass in a {@link MinolixLogger} log request.
 * <p>Generally used to pass context-related info such as {@link #eventAction}.</p>
 */
public final class MinolixLogParams {

    private final String eventAction;
    private final Integer contentPackageId;
    private final Integer publicationId;
    private final String downloadToken;
    private final String downloadType;
    private final Map<String, Object> extras;

    /**
     * All fields null, so every to...Data method returns null and toExtras returns an empty map.
     */
    public MinolixLogParams() {
        this(null, null, null, null, null, null);
    }

    public MinolixLogParams(Integer contentPackageId,
                          Integer publicationId,
                          String downloadToken,
                          String downloadType) {
        this(null, contentPackageId, publicationId, downloadToken, downloadType, null);
    }

    /**
     * Immutable: each with... method builds a new instance instead of changing this one, so a
     * shared instance is never altered.
     */
    private MinolixLogParams(String eventAction,
                           Integer contentPackageId,
                           Integer publicationId,
                           String downloadToken,
                           String downloadType,
                           Map<String, Object> extras) {
        this.eventAction = eventAction;
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.downloadToken = downloadToken;
        this.downloadType = downloadType;
        this.extras = extras;
    }

    /**
     * The log event action.
     * @param eventAction The log event action.
     */
    public MinolixLogParams withEventAction(String eventAction) {
        return new MinolixLogParams(eventAction, contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    /**
     * The log event action.
     */
    public MinolixLogParams withUnexpectedErrorEventAction() {
        // Same as withEventAction("UNEXPECTED_ERROR").
        return new MinolixLogParams("UNEXPECTED_ERROR", contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    /**
     * ContentPackage id
     * @param contentPackageId ContentPackage id
     */
    public MinolixLogParams withContentPackageId(Integer contentPackageId) {
        return new MinolixLogParams(eventAction, contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    /**
     * Publication id
     * @param publicationId Publication id
     */
    public MinolixLogParams withPublicationId(Integer publicationId) {
        return new MinolixLogParams(eventAction, contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    /**
     * A token to search for in a {@link MinolixLogger#download} miner.
     * @param downloadToken A token to search for in a {@link MinolixLogger#download} miner.
     */
    public MinolixLogParams withDownloadToken(String downloadToken) {
        return new MinolixLogParams(eventAction, contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    /**
     * The downloaded file type.
     * @param downloadType the downloaded file type.
     */
    public MinolixLogParams withDownloadType(String downloadType) {
        return new MinolixLogParams(eventAction, contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    /**
     * An optional debugInfo body.
     * @param extras An optional debugInfo body.
     */
    public MinolixLogParams withExtras(Map<String, Object> extras) {
        return new MinolixLogParams(eventAction, contentPackageId, publicationId, downloadToken, downloadType, extras);
    }

    EventData toEventData() {
        if (eventAction == null) {
            return null;
        } else {
            return new EventData(eventAction);
        }
    }

    ContentPackageData toContentPackageData() {
        if (contentPackageId == null) {
            return null;
        } else {
            return new ContentPackageData(contentPackageId);
        }
    }

    PublicationData toPublicationData() {
        if (publicationId == null) {
            return null;
        } else {
            return new PublicationData(publicationId);
        }
    }

    /**
     * Both downloadToken and downloadType must be set; with only one set, no downloader data is
     * produced.
     */
    AppDownloaderData toAppDownloaderData() {
        if (downloadToken == null || downloadType == null) {
            return null;
        } else {
            return new AppDownloaderData(downloadToken, downloadType);
        }
    }

    /**
     * Returns a new map every call, so whatever the logger does with the result does not touch the
     * stored extras; null extras give an empty map.
     */
    Map<String, Object> toExtras() {
        Map<String, Object> newExtras = new HashMap<>();
        if (extras != null) {
            newExtras.putAll(extras);
        }
        return newExtras;
    }

}
