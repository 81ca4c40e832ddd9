/*
 * Declares the callbacks a reader component sends about shown pages, taps, zoom, enrichments,
 * document loading and visible area changes.
 */
package com.ixtazo.minolix_sdk.modules.pdfreader;

import android.graphics.PointF;

import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;

public interface ReplicaReaderComponentListener {

    /**
     * Receives the indexes of the pages now shown; the fragment also keeps the first one as its
     * current page.
     */
    void onPagesOpened(Integer[] pagesIndexes);

    void onZoomChanged(float newZoom);

    void onPageClicked();

    boolean onPageClicked(int pageNumber, PointF pointF);

    boolean onEnrichmentClicked(int enrichmentId);

    void onDocumentLoaded();

    void onDocumentFailed();

    void onVisibleAreaChanged(VisibleAreaChangedEvent event);
}
