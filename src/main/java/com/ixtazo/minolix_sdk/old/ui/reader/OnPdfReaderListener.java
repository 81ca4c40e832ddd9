/*
 * Declares the callbacks a reader fragment uses to report page clicks, opened pages, visible-area
 * changes and enrichment requests to its host.
 */
package com.ixtazo.minolix_sdk.old.ui.reader;

import android.graphics.PointF;

import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;

public interface OnPdfReaderListener {
    void onPageClicked(int pageIndex, PointF point);
    void onPagesOpened(Integer[] pages);
    void onVisibleAreaChanged(VisibleAreaChangedEvent event);
    void openEnrichment(int enrichmentIndex);
}
