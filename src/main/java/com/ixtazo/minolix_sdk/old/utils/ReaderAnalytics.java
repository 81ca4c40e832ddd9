/*
 * Singleton that must be set up with initialize before getInstance, which throws
 * IllegalStateException otherwise; each initialize call replaces the instance.
 * trackReaderPageChanged turns a page change into one info log entry carrying the package and
 * publication ids, a 1-based page number and the background flag.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.content.Context;

import com.minolix.sdk.logging.MinolixLogParams;
import com.minolix.sdk.logging.MinolixLogger;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

import java.util.HashMap;
import java.util.Map;

/**
 * Page turns of the replica reader, logged through the SDK's logger.
 */
public class ReaderAnalytics {

    static final String EVENT_READER_PAGE_CHANGED = "READER_PAGE_CHANGED";

    private static ReaderAnalytics sInstance;

    private final Context context;

    private ReaderAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces any earlier instance with a new one built on the given context.
     */
    public static synchronized void initialize(Context context) {
        sInstance = new ReaderAnalytics(context);
    }

    public static synchronized ReaderAnalytics getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ReaderAnalytics is not initialized");
        }
        return sInstance;
    }

    /**
     * A page (0-based position) of the publication came on screen; pageChangedInBackground tells
     * a move made by another screen (the article light box) from the reader's own page turn.
     */
    public void trackReaderPageChanged(ContentPackagePublication publication, int position, boolean pageChangedInBackground) {
        // A null publication is ignored without logging, so callers need no check.
        if (publication == null) {
            return;
        }
        Map<String, Object> extras = new HashMap<>();
        // Converted to 1-based, so position 0 is logged as page 1.
        extras.put("page", position + 1);
        extras.put("pageChangedInBackground", pageChangedInBackground);
        // The long ids are narrowed to int for the log parameters.
        MinolixLogger.generic.info("Reader page changed", new MinolixLogParams()
                .withContentPackageId((int) publication.getContentPackageID())
                .withPublicationId((int) publication.getPublicationID())
                .withEventAction(EVENT_READER_PAGE_CHANGED)
                .withExtras(extras));
    }
}
