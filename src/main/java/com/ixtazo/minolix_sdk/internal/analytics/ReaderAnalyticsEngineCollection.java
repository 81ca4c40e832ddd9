/*
 * Sends each analytics event to every registered engine in the order they were added. This lets
 * the reader report through one ReaderAnalyticsEngine however many engines are registered.
 */
package com.ixtazo.minolix_sdk.internal.analytics;

import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the collection of all registered analytics engines and pass the analytics events to corresponding engine.
 */
public class ReaderAnalyticsEngineCollection implements ReaderAnalyticsEngine {
    /**
     * Registration order is call order. A duplicate add is kept, so that engine then receives each
     * event twice.
     */
    private final ArrayList<ReaderAnalyticsEngine> analyticsEngines = new ArrayList<>();

    /**
     * Adds analytics engine in the collection
     *
     * @param engine which have to be added in collection.
     */
    public void addAnalyticsEngine(ReaderAnalyticsEngine engine) {
        analyticsEngines.add(engine);
    }

    /**
     * Removes analytics engine from the collection
     *
     * @param engine which have to be removed from collection.
     */
    public void removeAnalyticsEngine(ReaderAnalyticsEngine engine) {
        // ArrayList.remove(Object) drops only the first entry equal to the engine, so an engine
        // added twice stays registered once. Removing an engine that was never added does nothing.
        analyticsEngines.remove(engine);
    }

    @Override
    public void trackOpenPublication(long publicationId, long adobeIssueIdentifier) {
        // If an engine throws, the loop stops and the engines after it miss this event. An engine
        // that adds or removes engines from inside a callback makes the iterator throw
        // ConcurrentModificationException. The same holds for every forwarding method below.
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackOpenPublication(publicationId, adobeIssueIdentifier);
        }
    }

    @Override
    public void trackClosePublication() {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackClosePublication();
        }
    }

    @Override
    public void trackVisibleReplicaPages(long publicationId, long adobeIssueIdentifier, List<PublicationPage> visiblePages) {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackVisibleReplicaPages(publicationId, adobeIssueIdentifier, visiblePages);
        }
    }

    @Override
    public void trackPercentageInViewChanged(long publicationId, long adobeIssueIdentifier, List<PublicationPage> visiblePages,
            VisibleAreaChangedEvent.VisiblePart[] visibleParts) {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            // The same visiblePages list and visibleParts array are handed to each engine in turn.
            engine.trackPercentageInViewChanged(publicationId, adobeIssueIdentifier, visiblePages, visibleParts);
        }
    }

    @Override
    public void trackReplicaReaderGoToBackground() {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackReplicaReaderGoToBackground();
        }
    }

    @Override
    public void trackOpenedAlbArticle(PublicationPageContent publicationPageContent) {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackOpenedAlbArticle(publicationPageContent);
        }
    }

    @Override
    public void trackSwipedToAlbArticle(PublicationPageContent publicationPageContent) {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackSwipedToAlbArticle(publicationPageContent);
        }
    }

    @Override
    public void trackAlbReaderGoToBackground() {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackAlbReaderGoToBackground();
        }
    }

    @Override
    public void trackClosedAlbArticle() {
        for (ReaderAnalyticsEngine engine : analyticsEngines) {
            engine.trackClosedAlbArticle();
        }
    }


}
