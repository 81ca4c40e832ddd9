/*
 * Logs each reader analytics callback to Logcat at debug level under one tag. It formats page
 * lists and visible areas as bracketed text, keeps no state and sends nothing elsewhere.
 */
package com.ixtazo.minolix_sdk.internal.analytics.engine;

import android.util.Log;

import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsEngine;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

/**
 * Debug {@link ReaderAnalyticsEngine} which logs the analytics events to Logcat.
 */
public class LogcatReaderAnalyticsEngine implements ReaderAnalyticsEngine {

    /**
     * Shared tag for every message, so all analytics lines can be filtered together.
     */
    private static final String TAG = "ANALYTICS";

    @Override
    public void trackOpenPublication(long contentPackageId, long publicationId) {
        Log.d(TAG, "trackOpenPublication: contentPackageId = " + contentPackageId + ", publicationId = " + publicationId);
    }

    @Override
    public void trackClosePublication() {
        Log.d(TAG, "trackClosePublication");
    }

    @Override
    public void trackVisibleReplicaPages(long contentPackageId, long publicationId, List<PublicationPage> pages) {
        Log.d(TAG, "trackVisibleReplicaPages: contentPackageId = " + contentPackageId + ", publicationId = " + publicationId + ", pages = " + pagesToString(pages));
    }

    @Override
    public void trackPercentageInViewChanged(long contentPackageId, long publicationId, List<PublicationPage> pages, VisibleAreaChangedEvent.VisiblePart[] visibleAreas) {
        Log.d(TAG, "trackPercentageInViewChanged: contentPackageId = " + contentPackageId + ", publicationId = " + publicationId + ", pages = " + pagesToString(pages) + ", visibleAreas = " + visibleAreasToString(visibleAreas));
    }

    @Override
    public void trackReplicaReaderGoToBackground() {
        Log.d(TAG, "trackReplicaReaderGoToBackground");
    }

    @Override
    public void trackOpenedAlbArticle(PublicationPageContent articleContent) {
        // Only the article's content ID is logged, not its publication.
        Log.d(TAG, "trackOpenedAlbArticle: article content ID = " + articleContent.getContentID());
    }

    @Override
    public void trackSwipedToAlbArticle(PublicationPageContent articleContent) {
        Log.d(TAG, "trackSwipedToAlbArticle: article content ID = " + articleContent.getContentID());
    }

    @Override
    public void trackAlbReaderGoToBackground() {
        Log.d(TAG, "trackAlbReaderGoToBackground");
    }

    @Override
    public void trackClosedAlbArticle() {
        Log.d(TAG, "trackClosedAlbArticle");
    }

    /**
     * Appends each page number followed by ", ", which leaves a trailing separator. Pages 3 and 4
     * give "[3, 4, ]", and an empty list gives "[]".
     */
    private String pagesToString(List<PublicationPage> pages) {
        StringBuilder builder = new StringBuilder("[");
        for (PublicationPage page : pages) {
            builder.append(page.getPageNumber());
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * The page index is zero-based, so 1 is added to show a page number. The percentage is a
     * fraction multiplied by 100, so index 0 with 0.25 shows page 1 at 25 percent. Each entry ends
     * with "; ".
     */
    private String visibleAreasToString(VisibleAreaChangedEvent.VisiblePart[] visibleAreas) {
        StringBuilder builder = new StringBuilder("[");
        for (VisibleAreaChangedEvent.VisiblePart visibleArea : visibleAreas) {
            builder.append(visibleArea.getPageIndex() + 1);
            builder.append(": ");
            builder.append(visibleArea.getViewContainsPagePercentage() * 100);
            builder.append("%; ");
        }
        builder.append("]");
        return builder.toString();
    }
}
