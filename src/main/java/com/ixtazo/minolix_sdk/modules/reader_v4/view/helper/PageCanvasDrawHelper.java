/*
 * Stateless static drawing: everything comes from the data holder and the parts passed in. The
 * main draw returns a result that says both whether the canvas got any content and whether the
 * current render range was fully covered. The debug methods allocate new paints on every call.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PageCanvasDrawResult;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.RenderRange;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageDataHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Draws one page's cached bitmaps on a page view's canvas. The page's top-left corner on the canvas
 * is (pageLeft, pageTop); its size is the page's screen-adjusted size.
 */
public final class PageCanvasDrawHelper {

    private PageCanvasDrawHelper() {
    }

    /**
     * Draws the thumbnail, then the cells from the coarsest grid to the finest, so the sharpest
     * cells end on top, then the enrichments when the whole page is in view.
     *
     * @return whether anything was drawn, and whether every cell of the current render range was
     */
    public static PageCanvasDrawResult drawPageToCanvas(Canvas canvas, PdfPageDataHolder pageData, PagePart thumbnail,
                                                        ArrayList<PagePart> parts, float pageLeft, float pageTop) {
        // All parts and enrichments are drawn at this one size, so they line up.
        SizeF pageSize = pageData.getScreenAdjustedPageSize();
        boolean somethingWasDrawn = false;

        // A part can be recycled by the cache after it was fetched, so a recycled bitmap is
        // skipped.
        if (thumbnail != null && !thumbnail.getBitmap().isRecycled()) {
            thumbnail.drawToCanvas(canvas, pageLeft, pageTop, pageSize);
            somethingWasDrawn = true;
        }

        // Sorts the caller's list in place, so pass a copy such as CacheManager.getPageParts
        // returns. The sort is stable, so cells of the same grid keep their order.
        Collections.sort(parts, new Comparator<PagePart>() {
            @Override
            public int compare(PagePart a, PagePart b) {
                return Integer.compare(a.gridSize, b.gridSize);
            }
        });
        RenderRange renderRange = pageData.getRenderRange();
        int cellsOfRangeDrawn = 0;
        for (PagePart part : parts) {
            if (part.getBitmap().isRecycled()) {
                continue;
            }
            part.drawToCanvas(canvas, pageLeft, pageTop, pageSize);
            somethingWasDrawn = true;
            // Only cells of the current grid inside the range count; coarser cells drawn as a
            // fallback do not.
            if (part.gridSize == renderRange.getTotalNbCells() && renderRange.containsCell(part.rowIndex, part.colIndex)) {
                cellsOfRangeDrawn++;
            }
        }

        // Enrichments are never drawn over an empty page.
        if (somethingWasDrawn && pageData.shouldDrawEnrichments()) {
            for (Enrichment enrichment : pageData.getEnrichments()) {
                enrichment.drawToCanvas(canvas, pageLeft, pageTop, pageSize);
            }
        }

        // Example: a range needing 6 cells with 6 drawn is complete; 5 drawn plus coarser fill
        // gives false even though something was drawn.
        return new PageCanvasDrawResult(somethingWasDrawn, cellsOfRangeDrawn >= renderRange.getTotalNbCellsToRender());
    }

    /** Outlines the visible area and writes the page index in its corner. */
    public static void drawVisibleAreaDebugOutlines(Canvas canvas, int pageIndex, RectF visibleArea) {
        Paint outline = new Paint();
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.BLUE);
        outline.setStrokeWidth(3f);
        canvas.drawRect(visibleArea, outline);

        Paint text = new Paint();
        text.setColor(Color.BLUE);
        text.setTextSize(30f);
        // The 10 and 40 px offsets put the label inside the outline's top-left corner.
        canvas.drawText("page " + pageIndex, visibleArea.left + 10f, visibleArea.top + 40f, text);
    }

    /** Marks each enrichment's anchor on the page with a dot. */
    public static void drawEnrichmentDebugPositionDots(Canvas canvas, PdfPageDataHolder pageData, float pageLeft, float pageTop) {
        SizeF pageSize = pageData.getScreenAdjustedPageSize();
        Paint dot = new Paint();
        dot.setStyle(Paint.Style.FILL);
        dot.setColor(Color.MAGENTA);
        for (Enrichment enrichment : pageData.getEnrichments()) {
            // An 8 px dot at each enrichment's computed position, using the same page size as the
            // real drawing.
            canvas.drawCircle(enrichment.getPageDrawPositionX(pageLeft, pageSize),
                    enrichment.getPageDrawPositionY(pageTop, pageSize), 8f, dot);
        }
    }
}
