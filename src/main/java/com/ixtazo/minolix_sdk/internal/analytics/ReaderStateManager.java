/*
 * Tracks which view of the reader is active and turns reader callbacks into calls on a
 * ReaderAnalyticsEngineCollection and the SDK's ReplicaAnalyticsListener. Each on* method checks
 * the current ReaderState, ignores events that do not fit that state, then moves to a new state
 * and reports. Visible pages, page areas, the open ALB article and the last page-view and
 * article-view events are kept so they can be reported again when the reader returns from the
 * background, an interstitial or an ALB article. onOpenPublication must come before
 * onReplicaPageVisibilityChanged, which otherwise throws.
 */
package com.ixtazo.minolix_sdk.internal.analytics;

import com.ixtazo.minolix_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.minolix_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.minolix_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

/**
 * This is an abstract representation of the state that the ReplicaReader can be in, and the events that can happen
 * in the ReplicaReader.
 * It decides when the various analytics events need to be fired, based on the state the reader is currently in
 * and the events that have happened.
 */
class ReaderStateManager {

    /**
     * The BACKGROUND_WHILE_* and INTERSTITIAL_WHILE_* pairs record which view, replica or ALB, to
     * restore when the reader comes back.
     */
    protected enum ReaderState {
        REPLICA_READING,
        ALB_READING,
        BACKGROUND_WHILE_REPLICA,
        BACKGROUND_WHILE_ALB,
        INTERSTITIAL_WHILE_REPLICA,
        INTERSTITIAL_WHILE_ALB,
        CLOSED;
    }

    private ReaderState readerState;

    /**
     * Set by onOpenPublication and cleared by onClosePublication; a null value here makes
     * onReplicaPageVisibilityChanged throw.
     */
    private Long currContentPackageId;

    private Long currPublicationId;

    private List<PublicationPage> currVisiblePages;

    /**
     * When null, whole pages are reported through trackVisibleReplicaPages; otherwise per-area
     * percentages are reported through trackPercentageInViewChanged.
     */
    private VisibleAreaChangedEvent.VisiblePart[] currVisiblePageAreas;

    /**
     * The last non-empty event list passed to onTrackReplicaPageViewEvents, sent again after
     * returning from the background or closing an ALB article.
     */
    private List<PageViewEvent> currentPageViewEvents;

    /**
     * The article last opened or swiped to, reported again when the ALB view returns from the
     * background or an interstitial.
     */
    private PublicationPageContent currVisibleAlbArticle;

    private ArticleViewEvent currentArticleViewEvent;

    protected ReaderStateManager() {
        this.readerState = ReaderState.CLOSED;
    }

    protected void onOpenPublication(
            long contentId,
            long publicationId,
            ReaderAnalyticsEngineCollection engineCollection) {
        this.readerState = ReaderState.REPLICA_READING;
        this.currContentPackageId = contentId;
        this.currPublicationId = publicationId;
        engineCollection.trackOpenPublication(contentId, publicationId);
    }

    protected void onClosePublication(ReaderAnalyticsEngineCollection engineCollection) {
        this.readerState = ReaderState.CLOSED;
        this.currContentPackageId = null;
        this.currPublicationId = null;
        this.currVisiblePages = null;
        this.currentPageViewEvents = null;
        this.currentArticleViewEvent = null;
        engineCollection.trackClosePublication();
    }

    protected void onReplicaPageVisibilityChanged(
            List<PublicationPage> pages,
            VisibleAreaChangedEvent.VisiblePart[] areas,
            ReaderAnalyticsEngineCollection engineCollection) {

        // Both ids are needed by every engine call below, so page events before an open are
        // treated as a caller error rather than ignored.
        if (this.currContentPackageId == null || this.currPublicationId == null) {
            throw new IllegalStateException("onReplicaPageVisibilityChanged called before onOpenPublication");
        }

        // A page change while backgrounded brings the state back to REPLICA_READING, because the
        // pages are visibly being changed.
        if (this.readerState == ReaderState.REPLICA_READING ||
                this.readerState == ReaderState.BACKGROUND_WHILE_REPLICA) {
            this.readerState = ReaderState.REPLICA_READING;
            this.currVisiblePages = pages;
            this.currVisiblePageAreas = areas;
            if (this.currVisiblePageAreas == null) {
                engineCollection.trackVisibleReplicaPages(
                        this.currContentPackageId,
                        this.currPublicationId,
                        this.currVisiblePages
                );
            } else {
                engineCollection.trackPercentageInViewChanged(
                        this.currContentPackageId,
                        this.currPublicationId,
                        this.currVisiblePages,
                        this.currVisiblePageAreas
                );
            }
        } else if (this.readerState == ReaderState.ALB_READING ||
                this.readerState == ReaderState.BACKGROUND_WHILE_ALB) {
            // Save the currently displayed pages, but don't track them yet,
            // as the user is currently viewing the ALB article
            this.currVisiblePages = pages;
            // Stored here so that onCloseALB or a return from the background can report these
            // pages later.
            this.currVisiblePageAreas = areas;
        }
        // Do nothing if the currentState is CLOSED or an INTERSTITIAL_WHILE* event
    }

    protected void onOpenALB(
            PublicationPageContent pageContent,
            ReaderAnalyticsEngineCollection engineCollection) {

        // From BACKGROUND_WHILE_ALB the article is opened directly, so the reader goes straight
        // back to ALB_READING without passing through onReturnFromBackground.
        if (this.readerState != ReaderState.REPLICA_READING && this.readerState != ReaderState.BACKGROUND_WHILE_ALB) {
            return;
        }

        this.readerState = ReaderState.ALB_READING;
        this.currVisibleAlbArticle = pageContent;
        engineCollection.trackOpenedAlbArticle(pageContent);
    }

    protected void onSwipeToALB(
            PublicationPageContent pageContent,
            ReaderAnalyticsEngineCollection engineCollection) {

        if (this.readerState == ReaderState.ALB_READING) {
            this.currVisibleAlbArticle = pageContent;
            engineCollection.trackSwipedToAlbArticle(pageContent);
        }
    }

    protected void onCloseALB(ReaderAnalyticsEngineCollection engineCollection) {
        if (this.readerState != ReaderState.ALB_READING) {
            return;
        }

        // The state must be REPLICA_READING before onTrackReplicaPageViewEvents runs, because that
        // method forwards events only in replica states.
        this.readerState = ReaderState.REPLICA_READING;
        engineCollection.trackClosedAlbArticle();
        // If we've opened pages in the Replica Reader prior to opening the ALB, make sure to re-track these pages
        if (this.currContentPackageId != null && this.currPublicationId != null && this.currVisiblePages != null) {
            onTrackReplicaPageViewEvents(this.currentPageViewEvents);
            // Only whole pages are re-tracked here, even if per-area values were stored.
            engineCollection.trackVisibleReplicaPages(
                    this.currContentPackageId,
                    this.currPublicationId,
                    this.currVisiblePages
            );
        }
    }

    /**
     * In both states, interstitials report trackReplicaReaderGoToBackground, unlike
     * onGoToBackground, which reports an ALB-specific call for ALB_READING.
     */
    protected void onInterstitialOpened(ReaderAnalyticsEngineCollection engineCollection) {
        if (this.readerState == ReaderState.REPLICA_READING) {
            // Showing an interstitial is tracked as the replica reader going to the background
            this.readerState = ReaderState.INTERSTITIAL_WHILE_REPLICA;
            engineCollection.trackReplicaReaderGoToBackground();
        } else if (this.readerState == ReaderState.ALB_READING) {
            this.readerState = ReaderState.INTERSTITIAL_WHILE_ALB;
            engineCollection.trackReplicaReaderGoToBackground();
        }
    }

    /**
     * Unlike onReturnFromBackground, closing an interstitial restores the view without re-sending
     * buffered listener events.
     */
    protected void onInterstitialClosed(ReaderAnalyticsEngineCollection engineCollection) {
        if (this.readerState == ReaderState.INTERSTITIAL_WHILE_REPLICA) {
            onReturnFromBackgroundWhileReplicaReading(engineCollection);
        } else if (this.readerState == ReaderState.INTERSTITIAL_WHILE_ALB) {
            onReturnFromBackgroundWhileAlbReading(engineCollection);
        }
    }

    protected void onGoToBackground(ReaderAnalyticsEngineCollection engineCollection) {
        if (this.readerState == ReaderState.REPLICA_READING) {
            this.readerState = ReaderState.BACKGROUND_WHILE_REPLICA;
            engineCollection.trackReplicaReaderGoToBackground();
        } else if (this.readerState == ReaderState.ALB_READING) {
            this.readerState = ReaderState.BACKGROUND_WHILE_ALB;
            engineCollection.trackAlbReaderGoToBackground();
        }
    }

    protected void onReturnFromBackground(ReaderAnalyticsEngineCollection engineCollection) {
        if (this.readerState == ReaderState.BACKGROUND_WHILE_REPLICA) {
            // This restores REPLICA_READING before the buffered events are replayed, so the state
            // check in onTrackReplicaPageViewEvents passes.
            onReturnFromBackgroundWhileReplicaReading(engineCollection);
            // Re-send the buffered events now that the reader is in the foreground again
            onTrackReplicaPageViewEvents(currentPageViewEvents);
        } else if (this.readerState == ReaderState.BACKGROUND_WHILE_ALB) {
            onReturnFromBackgroundWhileAlbReading(engineCollection);
            // Re-send the buffered event now that the reader is in the foreground again
            onTrackReplicaArticleViewEvent(currentArticleViewEvent);
        }
    }

    protected void onTrackReplicaPageViewEvents(List<PageViewEvent> events) {
        ReplicaAnalyticsListener analyticsListener = MinolixSDKInternal.getInstance().getAnalyticsListener();
        // A missing listener or an empty list returns before buffering, so currentPageViewEvents
        // keeps its previous value.
        if (analyticsListener == null || events == null || events.isEmpty()) {
            return;
        }

        // Events are buffered in every state, but forwarded only below. In ALB states they wait
        // until onCloseALB replays them.
        currentPageViewEvents = events;
        // Events are also forwarded in BACKGROUND_WHILE_REPLICA, not only while the reader is in
        // the foreground.
        if (readerState == ReaderState.REPLICA_READING ||
                readerState == ReaderState.BACKGROUND_WHILE_REPLICA) {

            for (PageViewEvent event : events) {
                analyticsListener.onReplicaEvent(event);
            }
        }
    }

    protected void onTrackReplicaArticleViewEvent(ArticleViewEvent event) {
        ReplicaAnalyticsListener analyticsListener = MinolixSDKInternal.getInstance().getAnalyticsListener();
        if (analyticsListener == null || event == null) {
            return;
        }

        // Buffered in any state and forwarded only in ALB states, so onReturnFromBackground can
        // replay it after a background stay.
        currentArticleViewEvent = event;
        if (readerState == ReaderState.ALB_READING ||
                readerState == ReaderState.BACKGROUND_WHILE_ALB) {

            analyticsListener.onReplicaEvent(event);
        }
    }

    private void onReturnFromBackgroundWhileReplicaReading(ReaderAnalyticsEngineCollection engineCollection) {
        readerState = ReaderState.REPLICA_READING;
        // Nothing is re-tracked if no pages were reported since the publication was opened, but
        // the state still changes.
        if (this.currContentPackageId != null && this.currPublicationId != null && this.currVisiblePages != null) {
            // This uses the same choice as onReplicaPageVisibilityChanged, so a resumed view
            // reports the same kind of data as before it left.
            if (this.currVisiblePageAreas == null) {
                engineCollection.trackVisibleReplicaPages(
                        this.currContentPackageId,
                        this.currPublicationId,
                        this.currVisiblePages
                );
            } else {
                engineCollection.trackPercentageInViewChanged(
                        this.currContentPackageId,
                        this.currPublicationId,
                        this.currVisiblePages,
                        this.currVisiblePageAreas
                );
            }
        }
    }

    private void onReturnFromBackgroundWhileAlbReading(ReaderAnalyticsEngineCollection engineCollection) {
        readerState = ReaderState.ALB_READING;
        // The state becomes ALB_READING even when no article was stored. Only the report is
        // skipped.
        if (this.currVisibleAlbArticle == null) {
            return;
        }
        engineCollection.trackOpenedAlbArticle(currVisibleAlbArticle);
    }
}
