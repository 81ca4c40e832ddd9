/*
 * Single entry point for reader analytics. It owns the registered engines and a
 * ReaderStateManager, and routes each track call to the state manager, passing the engine
 * collection with most of them. Opening a publication starts listening to the whole app's
 * foreground and background changes through ProcessLifecycleOwner, and closing it stops that. As a
 * result, the observer's calls happen only between an open and a close.
 */
package com.ixtazo.minolix_sdk.internal.analytics;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixtazo.minolix_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.minolix_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

public class ReaderAnalyticsManager {

    private static final String TAG = "ReaderAnalyticsManager";

    private final ReaderStateManager readerStateManager = new ReaderStateManager();

    private final ReaderAnalyticsEngineCollection engines = new ReaderAnalyticsEngineCollection();

    private static ReaderAnalyticsManager instance;

    private ReaderAnalyticsManager() {
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ReaderAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new ReaderAnalyticsManager();
        }
        return instance;
    }

    public void addAnalyticsEngine(ReaderAnalyticsEngine engine) {
        engines.addAnalyticsEngine(engine);
    }

    public void removeAnalyticsEngine(ReaderAnalyticsEngine engine) {
        engines.removeAnalyticsEngine(engine);
    }

    /**
     * The observer is created before the open is reported. If the app is already in the
     * foreground, registration brings the observer up to the current state at once. onStart then
     * runs and calls readerStateManager.onReturnFromBackground during this step, before
     * onOpenPublication.
     */
    public void trackOpenPublication(long publicationId, long adobeIssueIdentifier) {
        observeAppLifeCycleEvents();
        readerStateManager.onOpenPublication(publicationId, adobeIssueIdentifier, engines);
    }

    /**
     * The observer is removed before the close is reported, so none of its callbacks follow the
     * close.
     */
    public void trackClosePublication() {
        stopObservingAppLifeCycleEvents();
        readerStateManager.onClosePublication(engines);
    }

    public void trackVisibleReplicaPages(long publicationId, long adobeIssueIdentifier, List<PublicationPage> visiblePages) {
        // Shares the state manager call with trackPercentageInViewChanged but passes null for the
        // visible parts. The publication and issue ids of both methods are not passed on.
        readerStateManager.onReplicaPageVisibilityChanged(visiblePages, null, engines);
    }

    public void trackPercentageInViewChanged(long publicationId, long adobeIssueIdentifier, List<PublicationPage> visiblePages,
            VisibleAreaChangedEvent.VisiblePart[] visibleParts) {
        readerStateManager.onReplicaPageVisibilityChanged(visiblePages, visibleParts, engines);
    }

    public void trackOpenedAlbArticle(PublicationPageContent publicationPageContent) {
        readerStateManager.onOpenALB(publicationPageContent, engines);
    }

    public void trackSwipedToAlbArticle(PublicationPageContent publicationPageContent) {
        readerStateManager.onSwipeToALB(publicationPageContent, engines);
    }

    public void trackClosedAlbArticle() {
        readerStateManager.onCloseALB(engines);
    }

    /**
     * Unlike the other track calls, this one and trackReplicaArticleViewEvents hand their events
     * to the state manager without the engine collection.
     */
    public void trackReplicaPageViewEvents(List<PageViewEvent> pageViewEvents) {
        readerStateManager.onTrackReplicaPageViewEvents(pageViewEvents);
    }

    public void trackReplicaArticleViewEvents(ArticleViewEvent articleViewEvent) {
        readerStateManager.onTrackReplicaArticleViewEvent(articleViewEvent);
    }

    public void trackInterstitialOpened() {
        readerStateManager.onInterstitialOpened(engines);
    }

    public void trackInterstitialClosed() {
        readerStateManager.onInterstitialClosed(engines);
    }

    private AppLifeCycleObserver appLifeCycleObserver;

    private void observeAppLifeCycleEvents() {
        // Creating the observer also registers it. The null check stops a second open without a
        // close from registering a second observer.
        if (appLifeCycleObserver == null) {
            appLifeCycleObserver = new AppLifeCycleObserver();
        }
    }

    private void stopObservingAppLifeCycleEvents() {
        if (appLifeCycleObserver != null) {
            appLifeCycleObserver.stopObserving();
            appLifeCycleObserver = null;
        }
    }

    /**
     * An inner, non-static class, so its callbacks can reach this manager's state manager and
     * engines. ProcessLifecycleOwner sends onStop when the app as a whole moves to the background
     * and onStart when it comes back.
     */
    private class AppLifeCycleObserver implements DefaultLifecycleObserver {
        public AppLifeCycleObserver() {
            startObserving();
        }

        private void startObserving() {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        }

        public void stopObserving() {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            readerStateManager.onGoToBackground(engines);
        }

        @Override
        public void onStart(LifecycleOwner owner) {
            readerStateManager.onReturnFromBackground(engines);
        }
    }
}
