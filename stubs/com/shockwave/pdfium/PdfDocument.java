// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument (native Pdfium is not served): an opened Apache PDFBox document.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Opaque handle of an opened PDF; the reader only stores it and hands it back to {@link PdfiumCore}.
 */
public class PdfDocument {

    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
