/*
 * Serves a document whose pages each live in their own PDF file, which subclasses supply through
 * getPageFile. Page sizes and opened documents are cached per page index in sparse arrays. A page
 * size is read by opening the page file separately, while openPageFile keeps its documents open
 * until close releases all of them through the same PdfiumCore. Ids and enrichments come from the
 * constructor.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.source;

import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class MultiFileDocumentSource implements DocumentSource {
    private final SparseArray<Double> pageIds;
    private final HashMap<Integer, ArrayList<Enrichment>> pageEnrichments;
    private final SparseArray<Size> pageSizes = new SparseArray<>();
    private final SparseArray<PdfDocument> openedFiles = new SparseArray<>();
    private final int pageCount;

    public MultiFileDocumentSource(int pageCount, SparseArray<Double> pageIds) {
        this(pageCount, pageIds, new HashMap<Integer, ArrayList<Enrichment>>());
    }

    /**
     * The enrichment map may be null; getPageEnrichmentsMap then hands out an empty map.
     */
    public MultiFileDocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> pageEnrichments) {
        this.pageCount = pageCount;
        this.pageIds = pageIds;
        this.pageEnrichments = pageEnrichments;
    }

    @Override
    public Double getPageId(int index) {
        return this.pageIds.get(index);
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public HashMap<Integer, ArrayList<Enrichment>> getPageEnrichmentsMap() {
        // With no stored map, a new empty map is made on each call, so changes to it are not kept.
        return pageEnrichments == null ? new HashMap<Integer, ArrayList<Enrichment>>() : pageEnrichments;
    }

    @Override
    public int getPageIndex(int page) {
        return 0;
    }

    @Override
    public Size getPageSize(PdfiumCore pdfiumCore, int index) {
        Size pageSize = pageSizes.get(index);
        if (pageSize != null) {
            return pageSize;
        } else {
            // Load using the pdfium core
            Size pdfPageSize = getPageSizeFromPdfFile(pdfiumCore, index);
            // A failed read stores null, which get returns as a miss, so the next call tries the
            // file again; callers get a 0 by 0 size instead of null.
            pageSizes.put(index, pdfPageSize);
            return pdfPageSize == null ? new Size(0, 0) : pdfPageSize;
        }
    }

    @Override
    public PdfDocument openPageFile(PdfiumCore pdfiumCore, int index) {
        PdfDocument openedFile = openedFiles.get(index);
        if (openedFile != null) {
            return openedFile;
        }

        File file = getPageFile(index);
        if (file == null) {
            return null;
        } else if (!file.exists()) {
            Log.e("MultiFileDocumentSource", "The pdf for page " + index + " should be in file at " + file.toString() + " but it does not exist");
            return null;
        }

        // A failed open is not cached, so a later call retries it, for example once the file
        // exists.
        openedFile = openFile(pdfiumCore, file);
        if (openedFile != null) {
            openedFiles.put(index, openedFile);
        }
        return openedFile;
    }

    @Override
    public void close(PdfiumCore pdfiumCore) {
        // Closes every cached document and empties the cache, so a later openPageFile opens the
        // file anew.
        for (int i = 0; i < openedFiles.size(); i++) {
            pdfiumCore.closeDocument(openedFiles.valueAt(i));
        }
        openedFiles.clear();
    }

    /**
     * Reads the size of the first page in this index's file and closes that document right away;
     * any error yields null.
     */
    private Size getPageSizeFromPdfFile(PdfiumCore pdfCore, int index) {
        try {
            File pdfFile = getPageFile(index);
            PdfDocument pdfDocument = openFile(pdfCore, pdfFile);
            Size size = pdfCore.getPageSize(pdfDocument, 0);
            pdfCore.closeDocument(pdfDocument);
            return size;
        } catch (Throwable e) {
            return null;
        }
    }

    private PdfDocument openFile(PdfiumCore pdfCore, File file) {
        if (file == null) {
            return null;
        }

        try {
            // Opens read-only; an IOException, for example for a missing file, gives null.
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return pdfCore.newDocument(fileDescriptor);
        } catch (IOException ignored) {
            return null;
        }
    }

    abstract public File getPageFile(int index);
}
