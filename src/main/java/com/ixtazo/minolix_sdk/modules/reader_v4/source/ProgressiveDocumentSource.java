/*
 * Collects page and preview files as they arrive and tells each registered observer about every
 * arrival by page index. Until a page's file is registered, getPageFile returns null, so the
 * inherited openPageFile returns null for that page.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.source;

import android.util.SparseArray;

import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ProgressiveDocumentSource extends MultiFileDocumentSource implements DynamicDocumentSource {
    private final SparseArray<File> pageFiles = new SparseArray<>();
    private final SparseArray<File> previewFiles = new SparseArray<>();
    /**
     * A set, so registering the same observer twice notifies it once; notification order is not
     * defined.
     */
    private final Set<DynamicDocumentObserver> observers = new HashSet<>();

    public ProgressiveDocumentSource(int pageCount, SparseArray<Double> pageIds) {
        super(pageCount, pageIds);
    }

    public ProgressiveDocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> pageEnrichments) {
        super(pageCount, pageIds, pageEnrichments);
    }

    public void onPageAvailable(int index, File pdfFile) {
        // The file is stored before observers are notified, so an observer can open the page from
        // its callback.
        pageFiles.put(index, pdfFile);
        for (DynamicDocumentObserver observer : observers) {
            observer.onPageSourceBecameAvailable(index);
        }
    }

    public void onPreviewAvailable(int index, File previewPdfFile) {
        previewFiles.put(index, previewPdfFile);
        for (DynamicDocumentObserver observer : observers) {
            observer.onPageThumbnailBecameAvailable(index);
        }
    }

    public boolean containsPage(int index) {
        // True once a non-null file has been registered for the index.
        return pageFiles.get(index) != null;
    }

    @Override
    public File getPageFile(int index) {
        return pageFiles.get(index);
    }

    @Override
    public File getPagePreviewFile(int index) {
        return previewFiles.get(index);
    }

    @Override
    public void observe(DynamicDocumentObserver observer) {
        observers.add(observer);
    }

    @Override
    public void stopObserving(DynamicDocumentObserver observer) {
        observers.remove(observer);
    }
}
