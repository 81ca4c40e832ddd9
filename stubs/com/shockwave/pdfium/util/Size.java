// Stand-in for PdfiumAndroid's com.shockwave.pdfium.util.Size (native Pdfium is not served).
package com.shockwave.pdfium.util;

/** Integer width and height. */
public final class Size {

    /**
     * This class has no equals or hashCode, so two Size objects are equal only when they are the
     * same object. Pdfium's Size compares width and height instead.
     */
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
