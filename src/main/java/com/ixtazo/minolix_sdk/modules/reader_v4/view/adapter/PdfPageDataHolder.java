package com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.Callbacks;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.RenderRange;
import com.ixtazo.minolix_sdk.modules.reader_v4.util.MathUtils;

import java.util.ArrayList;

/**
 * Class that centralizes PDF page data, so that the user won't calculate the same information
 * again and again. Comes in handy when using a list or a map.
 */
public final class PdfPageDataHolder {

    /**
     * Size of the part, in pixels
     */
    private final int bitmapPartSize;

    /**
     * Grid scale divider, representing the scale between the dimensions of one rendered grid region
     * of the page, and the size of the bitmap part associated.
     */
    private final int gridScaleDivider;

    /**
     * The index of the PDF page
     */
    private final int pdfPageIndex;

    /** Enrichments on the page */
    private final ArrayList<Enrichment> enrichments;

    /**
     * Size of the page in this current position
     */
    private SizeF screenAdjustedPageSize = new SizeF(0F, 0F);

    /**
     * The current scale of the matrix
     */
    private float scale = 1f;

    /**
     * Full area of the PDF page (in PDF coordinates)
     */
    private final RectF fullPageArea = new RectF();

    /**
     * Current visible area part of the PDF page (in PDF coordinates)
     */
    private final RectF visibleArea = new RectF();

    /**
     * Current visible area part of the PDF page (in percentage, 0 to 1)
     */
    private final RectF visibleAreaNormalized = new RectF(0F, 0F, 1F, 1F);

    /**
     * Range of the grid cells that must be rendered for the page.
     */
    private final RenderRange renderRange;

    /**
     * The percentage of view which contains the page (value between 0 and 1)
     */
    private float viewContainsPagePercentage = 0F;

    private boolean shouldMaximizeWidth = false;

    /**
     * Listener to the PDF page data holder (used for view updates)
     */
    private PdfPageDataHolderListener listener;

    public PdfPageDataHolder(int pdfPageIndex, int bitmapPartSize, int gridScaleDivider, ArrayList<Enrichment> enrichments) {
        this.pdfPageIndex = pdfPageIndex;
        this.bitmapPartSize = bitmapPartSize;
        this.renderRange = new RenderRange(pdfPageIndex);
        this.gridScaleDivider = gridScaleDivider;
        this.enrichments = enrichments == null ? new ArrayList<Enrichment>() : enrichments;
    }
    public PdfPageDataHolder(int pdfPageIndex, int bitmapPartSize, int gridScaleDivider) {
        this(pdfPageIndex, bitmapPartSize, gridScaleDivider, null);
    }

    /**
     * Sets the size of the page in the default referential
     *
     * @param defaultSize the size of the page in the standard referential
     * @param zoneWidth   the width of the view which is holding the page data
     * @param zoneHeight  the height of the view which is holding the page data
     */
    public void setPageSize(SizeF defaultSize, float zoneWidth, float zoneHeight, boolean shouldMaximizeWidth) {
        // Compute the scale, then measure page size
        SizeF newScaledPageSize;
        if (shouldMaximizeWidth) {
            newScaledPageSize = fitPageWithinWidth(defaultSize, zoneWidth, zoneHeight);
        } else {
            newScaledPageSize = fitPageWithinBounds(defaultSize, zoneWidth, zoneHeight);
        }

        // Save if we should maximize width
        this.shouldMaximizeWidth = shouldMaximizeWidth;

        // Set the new page size if it's different from before, and reset the render range
        if (!this.screenAdjustedPageSize.equals(newScaledPageSize)) {
            this.screenAdjustedPageSize = newScaledPageSize;
            // A null matrix keeps the last known scale; only the grid is recomputed for the new
            // page size.
            updateRenderRange(null);

            // Notify the listener
            if (listener != null) {
                listener.onSizeChanged();
            }
        }
    }

    public SizeF getScreenAdjustedPageSize() {
        return screenAdjustedPageSize;
    }

    public ArrayList<Enrichment> getEnrichments() {
        return enrichments;
    }

    public float getPageWidth() {
        return screenAdjustedPageSize.getWidth();
    }

    public float getPageHeight() {
        return screenAdjustedPageSize.getHeight();
    }

    public RectF getFullPageArea() {
        return fullPageArea;
    }

    public RectF getVisibleArea() {
        return visibleArea;
    }

    public RectF getVisibleAreaNormalized() {
        return visibleAreaNormalized;
    }

    /**
     * Fraction of the page visible, 1 when the whole page is on screen, e.g. half width by half
     * height gives 0.25.
     */
    public float getVisibleAreaPercentage() {
        return visibleAreaNormalized.width() * visibleAreaNormalized.height();
    }

    public boolean shouldMaximizeWidth() {
        return shouldMaximizeWidth;
    }

    public void setEnrichmentCallbacks(Callbacks callbacks) {
        for (Enrichment enrichment: enrichments) {
            enrichment.setCallbacks(callbacks);
        }
    }

    /**
     * Computes the appropriate visible part and updates the matrix accordingly.
     *
     * @param visiblePart PDF page part that is visible
     * @param pageArea    PDF page area
     * @param matrix      Current transform matrix associated with the PDF page
     * @return Whether the update has direct impacts on the contents to display (i.e. images)
     */
    public boolean updateVisibleArea(RectF visiblePart, RectF pageArea, Matrix matrix) {

        // Calculate new normalized visible part of the page
        visibleArea.set(visiblePart);
        fullPageArea.set(pageArea);
        visibleAreaNormalized.set(visiblePart);
        MathUtils.normalizeRectF(visibleAreaNormalized, pageArea);

        // Updates the render range, that is the grid cells that will be used when drawing the PDF
        return updateRenderRange(matrix);
    }

    public void updateViewContainsPagePercentage(RectF pageInViewVisibleRect, RectF... pageRectTemporaryStruct) {
        float pageInViewVisibleRectArea = pageInViewVisibleRect.width() * pageInViewVisibleRect.height();

        // Sum all the areas
        float areasSum = pageInViewVisibleRectArea;
        for (RectF rect : pageRectTemporaryStruct) {
            areasSum += rect.width() * rect.height();
        }

        // Update the percentage of page that the view contains
        // -> no page rect was sent, so we only have the percentage of the page in the view
        if (pageRectTemporaryStruct.length == 0) {
            // With no other rects to compare against, the result is all or nothing: 1 when any
            // part of the page is on screen, else 0.
            this.viewContainsPagePercentage = (pageInViewVisibleRectArea > 0 ? 1F : 0F);
        } else {
            // Share of the visible page area among all page rects passed in, e.g. 300 of 300+100
            // gives 0.75.
            this.viewContainsPagePercentage = pageInViewVisibleRectArea / areasSum;
        }
    }

    public float getScale() {
        return this.scale;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    public VisibleAreaChangedEvent.VisiblePart getVisiblePart() {
        return new VisibleAreaChangedEvent.VisiblePart(this);
    }

    /**
     * Indicates if the current page should draw enrichments
     */
    public boolean shouldDrawEnrichments() {
        // Page is entirely visible horizontally
        if (shouldMaximizeWidth) {
            // A 1% tolerance absorbs float rounding in the normalized rect; in max-width mode only
            // the width must be fully visible, since the page may be taller than the view.
            return (visibleAreaNormalized.width() >= 0.99f);
        }

        // Page is entirely visible
        return (visibleAreaNormalized.height() * visibleAreaNormalized.width() >= 0.99f);
    }

    public int getTotalNbCellsInGrid() {
        return renderRange.getTotalNbCells();
    }

    public int getTotalNbCellsToRender() {
        return renderRange.getTotalNbCellsToRender();
    }

    /**
     * Returns the render range associated with the PdfPageDataHolder
     */
    public RenderRange getRenderRange() {
        // A copy is returned so callers cannot change the holder's own range.
        return new RenderRange(renderRange);
    }

    public float getViewContainsPagePercentage() {
        return viewContainsPagePercentage;
    }

    public void setListener(PdfPageDataHolderListener listener) {
        this.listener = listener;
    }

    /**
     * Update the {@link #renderRange} according to the drawn visible area
     * and the zoom level.
     *
     * @param matrix Current transform matrix associated with the PDF page
     * @return Whether the update has direct impacts on the contents to display (i.e. images)
     */
    private boolean updateRenderRange(Matrix matrix) {
        if (matrix != null) {
            // The page is drawn to a size which depends on the current zoom level. The following
            // calculations are relative to the drawn page -> we need to find current scale so that
            // we know by how much it's scaled up compared to its original size
            updateScale(matrix);
        }

        // Get the number of parts that we need to cover that total drawn area
        final float scaledPageWidth = screenAdjustedPageSize.getWidth() * (scale / gridScaleDivider);
        // Parts needed per axis at the current zoom, e.g. width 1000, scale 2, divider 2 and part
        // size 256 gives ceil(1000/256) = 4.
        final int totalPartsXAxis = (int) Math.ceil(scaledPageWidth / bitmapPartSize);
        final float scaledPageHeight = screenAdjustedPageSize.getHeight() * (scale / gridScaleDivider);
        final int totalPartsYAxis = (int) Math.ceil(scaledPageHeight / bitmapPartSize);

        // To always have a clean grid, always use a grid width and height which are squares of ints
        final int totalNbPartsColumns = (int) Math.pow(Math.ceil(Math.sqrt(totalPartsXAxis)), 2);
        final int totalNbPartsRows = (int) Math.pow(Math.ceil(Math.sqrt(totalPartsYAxis)), 2);

        // Get the range to render for each axis, ensure it's within range by taking min
        final int firstXIndex = (int) Math.floor(visibleAreaNormalized.left * totalNbPartsColumns);
        // A visible edge of exactly 1 would give index == count, so indices are capped at the last
        // cell.
        final int firstXIndexObj = Math.min(firstXIndex, totalNbPartsColumns - 1);
        final int lastXIndex = (int) Math.floor(visibleAreaNormalized.right * totalNbPartsColumns);
        final int lastXIndexObj = Math.min(lastXIndex, totalNbPartsColumns - 1);
        final int firstYIndex = (int) Math.floor(visibleAreaNormalized.top * totalNbPartsRows);
        final int firstYIndexObj = Math.min(firstYIndex, totalNbPartsRows - 1);
        final int lastYIndex = (int) Math.floor(visibleAreaNormalized.bottom * totalNbPartsRows);
        final int lastYIndexObj = Math.min(lastYIndex, totalNbPartsRows - 1);

        return renderRange.update(totalNbPartsColumns, totalNbPartsRows, firstXIndexObj, firstYIndexObj, lastXIndexObj, lastYIndexObj);
    }

    /**
     * Gets the actual scale of the view
     *
     * @param matrix Current transform matrix associated with the PDF page
     */
    private void updateScale(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // X scale
        scale = matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Determine the optimal scaled size of a page depending on the view size
     *
     * @param defaultSize PDF page size in default referential
     * @param zoneWidth   Width of the view available part
     * @param zoneHeight  Height of the view available part
     * @return Size of the modified page
     */
    private static SizeF fitPageWithinBounds(SizeF defaultSize, float zoneWidth, float zoneHeight) {

        // If the page size is not valid, ignore it
        if (defaultSize.getHeight() == 0 || defaultSize.getWidth() == 0) {
            return new SizeF(0F, 0F);
        }

        // Compute which axis has more space available, and if the page shall be
        // zoomed or shrunk in order to have the maximum space available for the page on
        // the screen
        final float zoomRatioWidth = zoneWidth / defaultSize.getWidth();
        final float zoomRatioHeight = zoneHeight / defaultSize.getHeight();
        // The smaller ratio keeps both dimensions inside the zone, e.g. 600x800 into 1200x1200
        // gives min(2, 1.5) = 1.5 and 900x1200.
        final float zoomRatio = Math.min(zoomRatioWidth, zoomRatioHeight);

        // The zoom up/down ratio is then applied to the width/height to scale the page size
        // and enable the page to fit the screen
        return new SizeF(
                defaultSize.getWidth() * zoomRatio,
                defaultSize.getHeight() * zoomRatio
        );
    }

    /**
     * Determine the optimal scaled size of a page depending on the view size
     *
     * @param defaultSize PDF page size in default referential
     * @param zoneWidth   Width of the view available part
     * @param zoneHeight  Height of the view available part
     * @return Size of the modified page
     */
    private static SizeF fitPageWithinWidth(SizeF defaultSize, float zoneWidth, float zoneHeight) {

        // If the page size is not valid, ignore it
        if (defaultSize.getHeight() == 0 || defaultSize.getWidth() == 0) {
            return new SizeF(0F, 0F);
        }

        // Compute the zoom ratio to put the width of the page at the width of the screen
        final float zoomRatio = zoneWidth / defaultSize.getWidth();

        // The zoom up/down ratio is then applied to the width/height to scale the page size
        // and enable the page to fit the screen
        return new SizeF(
                defaultSize.getWidth() * zoomRatio,
                defaultSize.getHeight() * zoomRatio);
    }

    public interface PdfPageDataHolderListener {
        /**
         * Callback to be called when the page size changes.
         */
        void onSizeChanged();
    }
}
