/*
 * Forwards reader analytics callbacks to the ErSDK tracker. Publication events are built on one
 * background thread: the enricher creates EventData for the publication, page data for visible
 * pages, areas or an article is added through setEventDataPages, and sendEvent checks the
 * ReplicaERConfiguration before tracking with an origin label. Background events skip the queue
 * and send an event with no bundle. initWithErTag must run before any track call, because the
 * queued tasks read context and sendEvent calls erSDK.
 */
package com.ixtazo.minolix_sdk.internal.analytics.engine;

import android.content.Context;
import android.util.Log;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.ErSdkLoadingListener;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;
import com.ixtazo.lib.ersdk.elements.bundle.Page;
import com.ixtazo.lib.ersdk.elements.bundle.Publication;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaERConfiguration;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsEngine;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link ReaderAnalyticsEngine} for Engage Readers.
 */
public final class EngageReadersReaderAnalyticsEngine implements ReaderAnalyticsEngine {

    /**
     * Tag for the origin and null-data messages written by sendEvent.
     */
    private static final String LOG_TAG = "TWER";
    /**
     * Created lazily by getInstance and reused by every later call.
     */
    private static EngageReadersReaderAnalyticsEngine instance;

    /**
     * Used by the enricher and by the publication lookups. It stays null until initWithErTag runs.
     */
    private Context context;

    /**
     * Assigned in initWithErTag. sendEvent calls it whenever the configuration is enabled.
     */
    private ErSDK erSDK;

    /**
     * Last tag given to init. A repeat call with the same tag reuses the existing ErSDK setup.
     */
    private String erTag;

    /**
     * One worker thread runs the tasks one at a time in submission order. An open event queued
     * first is therefore sent before page events queued after it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Returns the same instance on each call after the first.
     */
    public static EngageReadersReaderAnalyticsEngine getInstance() {
        if (instance == null) {
            instance = new EngageReadersReaderAnalyticsEngine();
        }
        return instance;
    }

    private EngageReadersReaderAnalyticsEngine() {
        // Singleton uses private constructor
    }

    /**
     * Initialization method which should be called just after creating a {@link EngageReadersReaderAnalyticsEngine} instance.
     */
    public void initWithErTag(Context context, String erTag) {
        // Replaced on every call, even when the tag is unchanged.
        this.context = context;

        ErSDK.enableDebug(false); // Disable ER console output
        erSDK = ErSDK.getInstance(context);

        // Init erSDK if it was not initialized earlier or the tag has changed
        if (this.erTag == null || !this.erTag.equals(erTag)) {
            // The tag is stored before init, so a later call with the same tag skips init even if
            // this attempt threw.
            this.erTag = erTag;
            try {
                erSDK.init(erTag, new ErSdkLoadingListener() {
                    @Override public void onLoadStarted() { }
                    @Override public void onLoadFinished() { }
                });
            } catch (IOException e) {
                // The IOException is printed and swallowed. erSDK stays assigned, and later events
                // still go to its track method.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void trackOpenPublication(long contentPackageId, long publicationId) {
        // Queued so that the database lookups in the enricher run off the calling thread.
        executorService.submit(() -> {
            EventData eventData = EngageReadersEnricher.createEventDataForPublication(context, contentPackageId, publicationId);
            // A null result means the enricher could not describe the publication, so no event is
            // sent.
            if (eventData == null)
                return;
            sendEvent(eventData, ErEventOrigin.OPENED_PUBLICATION);
        });
    }

    @Override
    public void trackClosePublication() {
        executorService.submit(() -> sendEmptyEvent(ErEventOrigin.CLOSED_PUBLICATION));
    }

    @Override
    public void trackVisibleReplicaPages(long contentPackageId, long publicationId, List<PublicationPage> pages) {
        executorService.submit(() -> {
            EventData eventData = EngageReadersEnricher.createEventDataForPublication(context, contentPackageId, publicationId);
            if (eventData == null)
                return;
            // Page data comes from the supplied page list and is added to the event before
            // sending.
            List<Page> visiblePages = EngageReadersEnricher.getPageDataForVisiblePages(context, pages);
            setEventDataPages(eventData, visiblePages);
            sendEvent(eventData, ErEventOrigin.VIEW_PAGES_REPLICA);
        });
    }

    @Override
    public void trackPercentageInViewChanged(long contentPackageId, long publicationId, List<PublicationPage> pages, VisibleAreaChangedEvent.VisiblePart[] visibleAreas) {
        // An empty array returns before anything is queued, so no event is produced.
        if (visibleAreas.length == 0)
            return;
        executorService.submit(() -> {
            EventData eventData = EngageReadersEnricher.createEventDataForPublication(context, contentPackageId, publicationId);
            if (eventData == null)
                return;
            List<Page> visiblePages = EngageReadersEnricher.getPageDataForVisibleAreas(context, pages, visibleAreas);
            setEventDataPages(eventData, visiblePages);
            sendEvent(eventData, ErEventOrigin.CHANGED_PAGE_PERCENTAGE_IN_VIEW);
        });
    }

    @Override
    public void trackReplicaReaderGoToBackground() {
        // Sent on the calling thread without the executor, so it can go out before queued events
        // that are still pending.
        sendEmptyEvent(ErEventOrigin.READER_TO_BACKGROUND);
    }

    @Override
    public void trackOpenedAlbArticle(PublicationPageContent articleContent) {
        // Opened and swiped articles produce the same VIEWED_ARTICLE_ALB event.
        trackAlbArticle(articleContent);
    }

    @Override
    public void trackSwipedToAlbArticle(PublicationPageContent articleContent) {
        trackAlbArticle(articleContent);
    }

    @Override
    public void trackAlbReaderGoToBackground() {
        sendEmptyEvent(ErEventOrigin.READER_TO_BACKGROUND);
    }

    private void trackAlbArticle(PublicationPageContent articleContent) {
        // The lookup runs on the calling thread before queueing. An unknown publication ID drops
        // the event.
        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(articleContent.getPublicationID(), context);
        if (publication == null)
            return;

        // The IDs are copied into effectively final locals so the lambda can capture them.
        long contentPackageId = publication.getContentPackageID();
        long publicationId = publication.getPublicationID();
        executorService.submit(() -> {
            EventData eventData = EngageReadersEnricher.createEventDataForPublication(context, contentPackageId, publicationId);
            if (eventData == null)
                return;
            List<Page> visibleArticle = EngageReadersEnricher.getPageDataForVisibleAlbArticle(context, articleContent);
            setEventDataPages(eventData, visibleArticle);
            sendEvent(eventData, ErEventOrigin.VIEWED_ARTICLE_ALB);
        });
    }

    @Override
    public void trackClosedAlbArticle() {
        // For Engage Readers, do nothing.
    }

    /**
     * Walks from the event data through a Bundle builder to its Publication, then adds each page
     * to a Publication.Builder. An empty list adds nothing.
     */
    private void setEventDataPages(EventData eventData, List<Page> pages) {
        Bundle bundle = (new EventData.Builder(eventData)).getBundle();
        Publication publication = (new Bundle.Builder(bundle)).getPublication();
        Publication.Builder builder = new Publication.Builder(publication);
        for (Page page : pages) {
            builder.addPage(page);
        }
    }

    private void sendEmptyEvent(String origin) {
        // Carries no bundle, so only the origin label and user data describe the event.
        EventData eventData = new EventData.Builder((Bundle) null).build();
        sendEvent(eventData, origin);
    }

    private void sendEvent(EventData eventData, String origin) {
        ReplicaERConfiguration erConfiguration = ReplicaReaderConfigurator.getInstance().getReplicaERConfiguration();
        // Checked at send time, so a missing or disabled configuration suppresses every event
        // type.
        if (erConfiguration == null || !erConfiguration.isEnabled())
            return;

        if (eventData == null) {
            Log.d(LOG_TAG, "Event data is null, will not send ER event.");
            return;
        }
        Log.i(LOG_TAG, origin);
        // Every event is tracked as elementInViewChanged with the fixed source "replicareader".
        // The origin label is what tells the event kinds apart.
        erSDK.track(EventType.elementInViewChanged, eventData, origin, "replicareader", EngageReadersEnricher.getUserData());
    }

    /**
     * Origin labels passed to track and logged by sendEvent.
     */
    private static class ErEventOrigin {
        static final String OPENED_PUBLICATION = "OPENED_PUBLICATION";
        static final String VIEW_PAGES_REPLICA = "VIEW_PAGES_REPLICA";
        static final String VIEWED_ARTICLE_ALB = "VIEWED_ARTICLE_ALB";
        static final String CHANGED_PAGE_PERCENTAGE_IN_VIEW = "CHANGED_PAGE_PERCENTAGE_IN_VIEW";
        static final String CLOSED_PUBLICATION = "CLOSED_PUBLICATION";
        static final String READER_TO_BACKGROUND = "READER_TO_BACKGROUND";
        static final String READER_FROM_BACKGROUND = "READER_FROM_BACKGROUND";
    }
}
