// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfiumCore (native Pdfium is not served): hands on to Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens, sizes and renders PDF pages with PDFBox. Sizes are in PDF points (1/72 inch); the page is
 * drawn over a white background into an Android bitmap.
 */
public class PdfiumCore {

    /**
     * The context is ignored here. PdfiumCore keeps the display's density and reports page sizes
     * in pixels at that density, but this stub reports them in PDF points.
     */
    public PdfiumCore(Context context) {
    }

    /** Reads the whole file behind the descriptor and closes the descriptor. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            bytes = in.readAllBytes();
        } finally {
            // The descriptor is closed as soon as the file has been read. PdfiumCore instead keeps
            // it open with the document and closes it only in closeDocument.
            fd.close();
        }
        return new PdfDocument(Loader.loadPDF(bytes));
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            int width = Math.round(box.getWidth());
            int height = Math.round(box.getHeight());
            // A page turned by a quarter is shown with its sides swapped.
            return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
        }
    }

    /** Checks that the page exists; PDFBox needs no opened page handle, so the index comes back. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            doc.document.getPage(pageIndex);
            return pageIndex;
        }
    }

    /**
     * Renders the whole page scaled to drawSizeX x drawSizeY, moved by (startX, startY) and clipped to
     * the bitmap. Annotations are drawn by PDFBox as part of the page whatever renderAnnot says.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox clears the page area with the background colour before drawing it.
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.translate(startX, startY);
            synchronized (doc) {
                Size pageSize = getPageSize(doc, pageIndex);
                float scaleX = drawSizeX / (float) pageSize.getWidth();
                float scaleY = drawSizeY / (float) pageSize.getHeight();
                new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
            }
        } catch (IOException e) {
            // Pdfium reports no error here either: the page stays as far as it was drawn.
            Log.e("PdfiumCore", "Cannot render page " + pageIndex, e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        if (doc == null) {
            return;
        }
        synchronized (doc) {
            try {
                doc.document.close();
            } catch (IOException ignored) {
                // nothing is left to release
            }
        }
    }
}
