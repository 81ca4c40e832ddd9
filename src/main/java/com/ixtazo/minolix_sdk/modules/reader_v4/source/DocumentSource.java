/*
 * Describes a paged document for the reader: page count, page ids, per-page enrichment lists,
 * preview files, and page sizes and PDF documents read through a PdfiumCore, with a close step
 * that takes the same core.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.source;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public interface DocumentSource {
    int getPageCount();

    HashMap<Integer, ArrayList<Enrichment>> getPageEnrichmentsMap();

    int getPageIndex(int page);

    Double getPageId(int index);

    File getPagePreviewFile(int index);

    Size getPageSize(PdfiumCore pdfiumCore, int index);

    PdfDocument openPageFile(PdfiumCore pdfiumCore, int index);

    void close(PdfiumCore pdfiumCore);
}
