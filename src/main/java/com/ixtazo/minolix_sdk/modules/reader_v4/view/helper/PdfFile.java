/*
 * Wraps a DocumentSource and a PdfiumCore to answer page counts and sizes and to render a page
 * region into a bitmap taken from a BitmapManager. Pages are opened lazily by openPage, which
 * records success or failure per page in openedPages under a lock shared by all instances;
 * renderPageBitmap depends on it before drawing. documentPage maps indices outside 0..pageCount-1
 * to -1, and such pages are treated as unavailable. A DynamicDocumentSource gets the observer
 * registered on construction and removed in dispose.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view.helper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseBooleanArray;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps.BitmapManager;
import com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps.InvalidSizeManagedBitmapException;
import com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps.ManagedBitmap;
import com.ixtazo.minolix_sdk.modules.reader_v4.exception.PageRenderingException;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.DocumentSource;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.DynamicDocumentObserver;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.DynamicDocumentSource;

import java.io.File;
import java.io.IOException;

public final class PdfFile {

    /**
     * Static, so page opening is serialized across every PdfFile instance, not just this one.
     */
    private static final Object lock = new Object();
    /**
     * True for pages opened successfully, false for pages whose open threw or gave no document; a
     * false entry is retried on the next openPage call because only true counts as open.
     */
    private final SparseBooleanArray openedPages = new SparseBooleanArray();
    private final PdfiumCore pdfiumCore;
    private final DocumentSource documentSource;
    private final BitmapManager bitmapManager;
    private DynamicDocumentObserver documentObserver;

    public PdfFile(PdfiumCore pdfiumCore, DocumentSource documentSource, DynamicDocumentObserver documentObserver, Bitmap.Config bitmapConfig) {
        this.documentSource = documentSource;
        this.pdfiumCore = pdfiumCore;
        this.documentObserver = documentObserver;
        this.bitmapManager = new BitmapManager(bitmapConfig);
        if(documentSource instanceof DynamicDocumentSource) {
            ((DynamicDocumentSource)documentSource).observe(documentObserver);
        }
    }

    public int getPagesCount() {
        return documentSource.getPageCount();
    }

    public SizeF getPageSize(int page) {
        page = documentPage(page);
        if (page < 0) {
            return new SizeF(0, 0);
        }
        Size size = documentSource.getPageSize(pdfiumCore,page);
        return new SizeF(size.getWidth(), size.getHeight());
    }


    /**
     * True for any page not yet opened successfully, including pages never tried and out-of-range
     * indices.
     */
    public boolean pageHasError(int page) {
       return !openedPages.get(documentPage(page),false);
    }

    /**
     * A rect exactly the bitmap size means the whole page at bitmap scale, the thumbnail case, and
     * then a preview file from the source is used instead of pdfium when one exists. Otherwise the
     * page must open, and the region described by rect is drawn into a fresh bitmap.
     */
    public ManagedBitmap renderPageBitmap(int width, int height, int pageIndex, Rect rect) throws PageRenderingException {
        int documentPage = documentPage(pageIndex);
        // Maps the global index to the page's index inside the document returned by openPageFile.
        int page = documentSource.getPageIndex(documentPage);
        File previewFile = documentSource.getPagePreviewFile(pageIndex);
        try {
            if(rect.width() == width && rect.height() == height && previewFile != null) {
                return bitmapManager.getFreeBitmapForFile(previewFile.getAbsolutePath());
            } else {
                if(openPage(pageIndex)) {
                    PdfDocument documentForPage = documentSource.openPageFile(pdfiumCore, documentPage);
                    if(documentForPage != null) {
                        ManagedBitmap managedBitmap = bitmapManager.getFreeBitmap(width, height);
                        pdfiumCore.renderPageBitmap(documentForPage, managedBitmap.getBitmap(), page,
                                rect.left, rect.top, rect.width(), rect.height(), false);
                        return managedBitmap;
                    }
                } else {
                    throw new PageRenderingException(pageIndex, new IOException("Page not available (yet) to render"));
                }
            }
        } catch (InvalidSizeManagedBitmapException invalidSizeManagedBitmapException) {
            throw new PageRenderingException(pageIndex, invalidSizeManagedBitmapException);
        }
        // Only reached when openPageFile returns no document after a successful open;
        // RenderingTask reports this null as a page error.
        return null;
    }

    /**
     * Returns true if the page is already open or opens now, and false for out-of-range pages or
     * when the source has no document yet. An exception marks the page as failed and is rethrown
     * wrapped with the page index.
     */
    private boolean openPage(int pageIndex) throws PageRenderingException {
        pageIndex = documentPage(pageIndex);

        if(pageIndex < 0) {
            return false;
        }

        synchronized (lock) {
            if (!openedPages.get(pageIndex)) {
                try {
                    PdfDocument documentForPage = documentSource.openPageFile(pdfiumCore,pageIndex);
                    if(documentForPage != null) {
                        int page = documentSource.getPageIndex(pageIndex);
                        pdfiumCore.openPage(documentForPage, page);
                        openedPages.put(pageIndex, true);
                        return true;
                    } else {
                        openedPages.put(pageIndex, false);
                    }
                } catch (Exception e) {
                    // remember that the page failed to open
                    openedPages.put(pageIndex, false);
                    throw new PageRenderingException(pageIndex, e);
                }

                return false;
            }

            return true;
        }
    }


    /**
     * Closes the source, detaches the observer and forgets which pages were opened.
     */
    public void dispose() {
        if (pdfiumCore != null) {
            documentSource.close(pdfiumCore);
        }

        if(documentSource instanceof DynamicDocumentSource) {
            ((DynamicDocumentSource) documentSource).stopObserving(documentObserver);
        }
        documentObserver = null;

        openedPages.clear();
    }

    /**
     * With 10 pages, 9 stays 9, while 10 and -1 both become -1.
     */
    public int documentPage(int userPage) {
        if (userPage < 0 || userPage >= getPagesCount()) {
            return -1;
        } else {
            return userPage;
        }
    }
}
