package com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.util.MathUtils;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewerSettings;

/**
 * Extension of BasePdfPageView used to display a single page (as opposed to dual page)
 */
public final class PdfPageView extends BasePdfPageView {

    /**
     * Data of the page currently in this view
     * Can be null if there is no page to display
     */
    private PdfPageDataHolder singlePageData;

    /**
     * View used as placeholder when the page cannot be drawn
     */
    private View placeholderView;

    public PdfPageView(Context context, PdfPageListener listener, PdfViewerSettings pdfViewerSettings) {
        super(context, listener, pdfViewerSettings);
        placeholderView = addLogo();
    }

    /**
     * Gets the data associated with the page currently in the view
     */
    public PdfPageDataHolder getPageData() {
        return singlePageData;
    }

    /**
     * Sets the data associated with the page that should be drawn in this view
     *
     * @param pageData Data of the page to display
     */
    public void setPageData(PdfPageDataHolder pageData) {
        this.singlePageData = pageData;

        if (singlePageData != null) {
            this.singlePageData.setListener(pdfPageDataHolderListener);
            // The attacher mode depends on the holder's maximize-width flag, so it must be set
            // before the update below.
            setAttacherScalingMode();
        }

        // Update photo view attacher zoom level
        this.attacher.update();
    }

    @Override
    protected void resetAndInvalidate() {
        setAttacherScalingMode();
        this.attacher.update();
        invalidate();
    }

    @Override
    protected void drawNormalizedPageGrid(Canvas canvas) {
        if (singlePageData == null) {
            return;
        }

        drawNormalizedGrid(0, 0, singlePageData.getPageWidth(), singlePageData.getPageHeight(), canvas);
    }

    @Override
    public void updateDrawMatrix(Matrix zoomAndMoveMatrix, RectF bounds) {
        super.updateDrawMatrix(zoomAndMoveMatrix, bounds);

        // Calculate which part of the page is currently visible to the user
        // Transform the displayed rect to match the size of the page
        if (listener != null) {
            // Reads singlePageData without a null check; this path expects page data to be set
            // whenever a listener exists.
            final RectF pageRect = new RectF(0, 0, singlePageData.getPageWidth(), singlePageData.getPageHeight());
            final RectF screenRect = MathUtils.getIntersectionArea(bounds, pageRect);

            // No other rects are passed, so the percentage is either 0 or 1.
            singlePageData.updateViewContainsPagePercentage(screenRect);
            // Listeners are told only when the render range changed, avoiding work on every small
            // pan.
            if (singlePageData.updateVisibleArea(screenRect, pageRect, zoomAndMoveMatrix)) {
                listener.onRenderRangeChanged(singlePageData);
                listener.onAreaInViewChanged(singlePageData);
            }
        }
    }

    @Override
    public SizeF getBitmapSize() {
        if (singlePageData == null) {
            return new SizeF(0, 0);
        }
        return singlePageData.getScreenAdjustedPageSize();
    }

    /**
     * Draws the page on this page view.
     *
     * @param canvas The canvas used to draw on the page
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Adjust the scale of the canvas
        canvas.save();
        // Page drawing uses the zoom and pan matrix; the save/restore pair keeps it from leaking
        // into later drawing.
        canvas.concat(matrix);

        boolean shouldHidePlaceholderView = drawPage(canvas, 0, 0, singlePageData);

        // Stop adjusting the canvas
        canvas.restore();

        // The logo placeholder shows until drawPage reports that the page content was drawn.
        setViewVisibility(placeholderView, !shouldHidePlaceholderView);
    }

    @Override
    public void onPhotoTap(BasePdfPageView view, float x, float y) {
        if (listener != null && singlePageData != null) {
            listener.onPdfPageTapped(singlePageData.getPdfPageIndex(), new PointF(x, y));
        }
    }

    @Override
    protected boolean isFunky() {
        // A single page view always answers false here.
        return false;
    }

    @Override
    public void onPhotoTouchEnded(float touchScreenPercentage) {
        if (listener != null && singlePageData != null) {
            listener.onAreaInViewChanged(singlePageData);
        }
    }

    @Override
    public void onPhotoDragged(float touchScreenPercentage) {
        if (listener != null && singlePageData != null) {
            listener.onAreaInViewChanged(singlePageData);
        }
    }

    private void setAttacherScalingMode() {
        if (singlePageData != null) {
            if (singlePageData.shouldMaximizeWidth()) {
                attacher.setBaseTransformationScaleTypeMaxWidth();
            } else {
                attacher.setBaseTransformationScaleTypeCenter();
            }
        }
    }
}
