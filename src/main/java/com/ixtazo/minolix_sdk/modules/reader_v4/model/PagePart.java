/*
 * One rendered tile of a page, holding its bitmap and its bounds as fractions of the page.
 * drawToCanvas turns those fractions into canvas coordinates from the page's position and size,
 * and the base class stretches the bitmap into that rectangle. equals and hashCode identify a tile
 * by page and bounds, and distanceTo and intersects compare tiles by size and by overlap.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps.ManagedBitmap;

import java.util.Arrays;

public class PagePart extends DrawableElement {

    public final int page;
    public final ManagedBitmap renderedBitmap;
    /**
     * Fractions of the page from 0 to 1 on each edge, as drawToCanvas multiplies them by the page
     * size.
     */
    public final RectF pageRelativeBounds;
    public final boolean thumbnail;
    public final int gridSize;
    public final int rowIndex;
    public final int colIndex;

    public PagePart(int page, ManagedBitmap renderedBitmap, RectF pageRelativeBounds, boolean thumbnail, int gridSize, int rowIndex, int colIndex) {
        this.page = page;
        this.renderedBitmap = renderedBitmap;
        this.pageRelativeBounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.gridSize = gridSize;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    /**
     * Besides thumbnail, the bitmap, grid size and row and column indices are ignored, so tiles
     * from different renders of the same area count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PagePart)) {
            return false;
        }
        PagePart o = (PagePart) other;
        // Bounds are compared with a 0.0001 tolerance, and thumbnail is not compared, so hashCode
        // hashes only the page, keeping parts equal by this method in the same hash bucket.
        return o.page == page && Math.abs(o.pageRelativeBounds.left - pageRelativeBounds.left) < 0.0001 &&
                Math.abs(o.pageRelativeBounds.right - pageRelativeBounds.right) < 0.0001 &&
                Math.abs(o.pageRelativeBounds.top - pageRelativeBounds.top) < 0.0001 &&
                Math.abs(o.pageRelativeBounds.bottom - pageRelativeBounds.bottom) < 0.0001;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{page});
    }

    /**
     * Compares tile sizes only, not positions. Example: a 0.5x0.5 tile and a 0.25x0.25 tile give
     * sqrt(0.0625 + 0.0625), about 0.354, and two same-sized tiles anywhere on the page give 0.
     */
    public double distanceTo(PagePart other) {
        float myWidth = pageRelativeBounds.right - pageRelativeBounds.left;
        float myHeight = pageRelativeBounds.bottom - pageRelativeBounds.top;

        float theirWidth = other.pageRelativeBounds.right - other.pageRelativeBounds.left;
        float theirHeight = other.pageRelativeBounds.bottom - other.pageRelativeBounds.top;

        double distanceX = Math.pow(theirWidth - myWidth, 2);
        double distanceY = Math.pow(theirHeight - myHeight, 2);

        return Math.sqrt(distanceX + distanceY);
    }

    @Override
    public String toString() {
        return "PagePart{" +
                "page=" + page +
                ", thumbnail=" + thumbnail +
                ", pageRelativeBounds=" + pageRelativeBounds +
                '}';
    }

    public void recycle() {
        renderedBitmap.recycle();
    }

    @Override
    public Bitmap getBitmap() {
        return renderedBitmap.getBitmap();
    }

    /**
     * Uses RectF's strict comparisons, so bounds that only touch along an edge do not count as
     * intersecting.
     */
    public boolean intersects(RectF pageRelativeBounds) {
        return this.pageRelativeBounds.intersects(pageRelativeBounds.left, pageRelativeBounds.top, pageRelativeBounds.right, pageRelativeBounds.bottom);
    }

    /**
     * Example: bounds (0.5, 0, 1, 0.5) on an 800x1000 page at (0, 0) draw at left 400, top 0,
     * width 400, height 500. A null page size returns silently.
     */
    public void drawToCanvas(Canvas canvas, float pageLeft, float pageTop, SizeF pageSize) {
        if (pageSize == null) {
            return;
        }
        float left = pageLeft + pageRelativeBounds.left * pageSize.getWidth();
        float top = pageTop + pageRelativeBounds.top * pageSize.getHeight();
        float width = pageRelativeBounds.width() * pageSize.getWidth();
        float height = pageRelativeBounds.height() * pageSize.getHeight();
        super.draw(canvas, left, top, width, height);
    }
}
