/*
 * Receives reader analytics events: opening and closing a publication, visible replica pages and
 * their shown percentages, ALB articles opened, swiped to and closed, and each reader going to the
 * background. Every method has an empty default, so an engine overrides only the events it
 * handles.
 */
package com.ixtazo.minolix_sdk.internal.analytics;

import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

public interface ReaderAnalyticsEngine {
    default void trackOpenPublication(long publicationId, long adobeIssueIdentifier) {
    }

    default void trackClosePublication() {
    }

    default void trackVisibleReplicaPages(long publicationId, long adobeIssueIdentifier, List<PublicationPage> visiblePages)

    {
    }

    default void trackPercentageInViewChanged(long publicationId, long adobeIssueIdentifier, List<PublicationPage> visiblePages,
            VisibleAreaChangedEvent.VisiblePart[] visibleParts) {
    }

    default void trackReplicaReaderGoToBackground() {
    }

    default void trackOpenedAlbArticle(PublicationPageContent publicationPageContent) {
    }

    default void trackSwipedToAlbArticle(PublicationPageContent publicationPageContent) {
    }

    default void trackAlbReaderGoToBackground() {
    }

    default void trackClosedAlbArticle() {
    }
}
