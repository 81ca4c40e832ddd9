/*
 * Shows two PDF pages side by side in one zoomable view. setPageData stores the left and right
 * page holders, subscribes to their changes, rebuilds placeholder children and picks a layout
 * helper: one for equal sizes or a missing page, another for two pages of differing size. The
 * chosen helper computes each page's placement whenever getBitmapSize asks for the content size,
 * draws the pages through drawPage at those placements and maps normalized taps to a page.
 * updateDrawMatrix intersects the visible area with the stored placements, pushes the result into
 * each holder and notifies the listener when page data changed.
 */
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
 * Keeps track of the size of elements of the views. <br/>
 * Contains the left & right {@link PdfPageDataHolder}'s that it should manage. <br/>
 */
public final class PdfDualPageView extends BasePdfPageView {

    /**
     * Either holder may be null; a null side keeps an empty slot, draws nothing and is skipped
     * when updating visible areas.
     */
    private PdfPageDataHolder leftPageData;
    private PdfPageDataHolder rightPageData;

    /**
     * Placeholders created by attachViews; the helpers hide each one once its page reports a
     * successful render.
     */
    private View leftPlaceholderView;
    private View rightPlaceholderView;
    private RectF leftPagePlacement = new RectF(); // contains the rectangle in the view coordinate system to draw the left bitmap
    /**
     * Both placements are written only by a helper's getDualPageSize, so they hold whatever the
     * last getBitmapSize call computed and stay empty before the first call.
     */
    private RectF rightPagePlacement = new RectF();



    /**
     * Creates the dualpageview with the pdfviewer settings.
     */
    public PdfDualPageView(Context context, PdfPageListener pdfPageListener, PdfViewerSettings pdfViewerSettings) {
        super(context, pdfPageListener, pdfViewerSettings);
    }

    public PdfPageDataHolder getLeftPageData(){ return leftPageData;}
    public PdfPageDataHolder getRightPageData(){ return rightPageData;}

    /**
     * Order matters: children are rebuilt before a helper is chosen, and the attacher updates last
     * so it works with the new content size. Listeners are set only on non-null holders.
     */
    public void setPageData(PdfPageDataHolder leftPageData, PdfPageDataHolder rightPageData){

        this.leftPageData = leftPageData;
        this.rightPageData = rightPageData;

        // listen to model changes
        if (leftPageData != null){
            leftPageData.setListener(pdfPageDataHolderListener);
        }
        if (rightPageData != null){
            rightPageData.setListener(pdfPageDataHolderListener);
        }

        attachViews();

        selectAppropriateDualPageViewHelper();

        attacher.update();
    }

    @Override
    protected void drawNormalizedPageGrid(Canvas canvas){
        // Each page's grid covers its full page area, drawn in the canvas transform the helper has
        // set.
        if (leftPageData != null) drawNormalizedGrid(leftPageData.getFullPageArea().left, leftPageData.getFullPageArea().top, leftPageData.getFullPageArea().right - leftPageData.getFullPageArea().left, leftPageData.getFullPageArea().bottom - leftPageData.getFullPageArea().top, canvas);
        if (rightPageData != null) drawNormalizedGrid(rightPageData.getFullPageArea().left, rightPageData.getFullPageArea().top, rightPageData.getFullPageArea().right - rightPageData.getFullPageArea().left, rightPageData.getFullPageArea().bottom - rightPageData.getFullPageArea().top, canvas);
    }


    @Override
    public final void updateDrawMatrix(Matrix matrix, RectF visibleArea){
        // Super copies the matrix and redraws; everything after is skipped until a helper has been
        // chosen by setPageData or a model change.
        super.updateDrawMatrix(matrix, visibleArea);

        if (this.dualPageViewHelper == null) return;
        RectF leftVisibleArea = null;
        RectF rightVisibleArea = null;

        if (leftPageData != null){
            // Each page's visible part is taken against its stored placement, so the result
            // depends on getBitmapSize having run for the current pages.
            leftVisibleArea = MathUtils.getIntersectionArea(visibleArea, leftPagePlacement);
        }
        if (rightPageData != null){
            rightVisibleArea = MathUtils.getIntersectionArea(visibleArea, rightPagePlacement);
        }

        boolean hasAltered = false;

        if (leftPageData != null){
            hasAltered = updatePageVisibleArea(matrix, leftPageData, leftPagePlacement, leftVisibleArea, rightVisibleArea);
        }

        // the right page is updated regardless of whether the left page has altered
        if (rightPageData != null){
            // The update call sits before || so short-circuiting never skips it.
            hasAltered = updatePageVisibleArea(matrix, rightPageData, rightPagePlacement, rightVisibleArea, leftVisibleArea) || hasAltered;
        }

        // (some of the) page data has altered, listener calls are (re)dispatched.
        if(hasAltered && listener != null) {
            // Render range is dispatched before area-in-view; both receive the two holders, either
            // of which may be null.
            listener.onRenderRangeChanged(leftPageData, rightPageData);
            listener.onAreaInViewChanged(leftPageData, rightPageData);
        }
    }


    /**
     * Performs updating the visible area of the page and the percentage of the view it contains,
     * taking the visible area of the other page into account.
     *
     * @return Whether the page data has altered.
     */
    private static boolean updatePageVisibleArea(Matrix drawMatrix, PdfPageDataHolder pageData, RectF pagePlacement, RectF pageVisibleArea, RectF intersectPageVisibleArea) {
        // Only updateVisibleArea's result is returned; the percentage update that follows never
        // changes it. When the other page has no visible area, for example because there is no
        // other page, the single-argument overload is used.
        boolean dimmensionIncreased = pageData.updateVisibleArea(pageVisibleArea, pagePlacement, drawMatrix);
        if (intersectPageVisibleArea != null){
            pageData.updateViewContainsPagePercentage(pageVisibleArea, intersectPageVisibleArea);
        } else {
            pageData.updateViewContainsPagePercentage(pageVisibleArea);
        }
        return dimmensionIncreased;
    }


    /**
     * Null until selectAppropriateDualPageViewHelper first runs; every use in this class checks
     * for that, isFunky through instanceof.
     */
    private DualPageViewHelper dualPageViewHelper;

    @Override
    public SizeF getBitmapSize() {
        // Reports 0x0 before a helper exists; otherwise the helper also refreshes both page
        // placements as a side effect.
        return dualPageViewHelper == null ? new SizeF(0,0) : dualPageViewHelper.getDualPageSize();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children, which are the placeholders, are drawn first so the pages the helper paints
        // cover them.
        super.dispatchDraw(canvas);
        if (dualPageViewHelper != null){
            dualPageViewHelper.draw(canvas);
        }
    }

    /**
     * Calculates which page has been tapped and then
     * calls the {@link PdfPageListener}
     */
    @Override
    public void onPhotoTap(BasePdfPageView pdfSinglePageView, float x, float y) {
        // The helpers call the listener without checking it, so this guard is the only null check
        // before a tap reaches the listener.
        if (listener != null && dualPageViewHelper != null){
            dualPageViewHelper.handlePhotoTap(x, y);
        }
    }

    /**
     * Switch between rendering modes.
     */
    @Override
    protected void resetAndInvalidate() {
        // Runs on model changes from either holder. The helper is chosen again because
        // screen-adjusted sizes may now differ; a newly created helper resets the draw matrix,
        // then the attacher refreshes and the view redraws.
        selectAppropriateDualPageViewHelper();
        attacher.update();
        invalidate();
    }

    /**
     * Just posts event to listeneres.
     */
    @Override
    public void onPhotoTouchEnded(float offsetY) {
        // offsetY is not used.
        if (listener != null) listener.onAreaInViewChanged(leftPageData, rightPageData);
    }


    /**
     * Just posts event to listeneres.
     */
    @Override
    public void onPhotoDragged(float offsetY) {
        if (listener != null) listener.onAreaInViewChanged(leftPageData, rightPageData);
    }

    @Override
    protected boolean isFunky() {
        // A null helper counts as not funky.
        return dualPageViewHelper instanceof FunkyAspectRatioHelper;
        }

    /*
     * Selects the correct {@link DualPageViewHelper} class.
     */
    private void selectAppropriateDualPageViewHelper(){
        // A missing page is treated as size 0x0.
        SizeF leftPageSize = (leftPageData == null) ? new SizeF(0,0) : leftPageData.getScreenAdjustedPageSize();
        SizeF rightPageSize = (rightPageData == null) ? new SizeF(0,0) : rightPageData.getScreenAdjustedPageSize();

        // Two pages of differing size are laid out the funky way.
        if (!leftPageSize.equals(rightPageSize) && leftPageData != null && rightPageData != null){
            // An existing helper of the same kind is kept, since constructing one resets the
            // shared draw matrix. Example: left 600x800 with right 400x800 picks the funky helper;
            // left 600x800 with no right page picks the simple one even though the sizes differ.
            dualPageViewHelper = (dualPageViewHelper instanceof FunkyAspectRatioHelper) ? dualPageViewHelper : new FunkyAspectRatioHelper();
        } else {
            dualPageViewHelper = (dualPageViewHelper instanceof SimpleAspectRatioHelper) ? dualPageViewHelper : new SimpleAspectRatioHelper();
        }
    }

    private void attachViews(){
        // Children are rebuilt from scratch, left first so the horizontal order matches the pages;
        // a missing page gets a spacer so the other placeholder keeps its side.
        this.removeAllViews();

        if (leftPageData == null) {
            leftPlaceholderView = addEmptyView();
        } else {
            leftPlaceholderView = addLogo();
        }

        if (rightPageData == null) {
            rightPlaceholderView = addEmptyView();
        } else {
            rightPlaceholderView = addLogo();
        }
    }


    /**
     * getDualPageSize must also fill leftPagePlacement and rightPagePlacement, which tapping and
     * updateDrawMatrix read.
     */
    private interface DualPageViewHelper {
        SizeF getDualPageSize();
        void handlePhotoTap(float x, float y);
        void draw(Canvas canvas);
    }

    /**
     * Performs when left and right pages have equal sizes. <br/>
     * Places both pages side by side in slots of the largest page size.
     * Draws both pages one after the other.
     */
    private class SimpleAspectRatioHelper implements DualPageViewHelper {

        private SimpleAspectRatioHelper(){
            // Clears the outer view's draw matrix, so switching helpers starts from the identity
            // transform.
            matrix.reset();
        }

        @Override
        public SizeF getDualPageSize() {
            // Each page gets a slot of the largest width and height. Example: both pages 500x700
            // give left (0,0,500,700), right (500,0,1000,700) and a size of 1000x700; with no
            // right page the size is still 1000x700 and the right slot stays empty.
            SizeF leftPageSize = leftPageData == null ? new SizeF(0,0) : leftPageData.getScreenAdjustedPageSize();
            SizeF rightPageSize = rightPageData == null ? new SizeF(0,0) : rightPageData.getScreenAdjustedPageSize();
            float mergedHeight = Math.max(leftPageSize.getHeight(), rightPageSize.getHeight());
            float mergedWidth = Math.max(leftPageSize.getWidth(), rightPageSize.getWidth());
            leftPagePlacement.set(0, 0, mergedWidth, mergedHeight);
            rightPagePlacement.set(mergedWidth, 0, mergedWidth * 2, mergedHeight);
            return new SizeF(mergedWidth * 2, mergedHeight);
        }

        @Override
        public void handlePhotoTap(float x, float y) {
            // x is treated as normalized over the whole view, so each half maps back to 0..1 on
            // its page: x 0.25 becomes 0.5 on the left page. y passes through because both slots
            // span the full height. A tap at exactly 0.5 is ignored.
            if (x < .5 && leftPageData != null){
                listener.onPdfPageTapped(leftPageData.getPdfPageIndex(), new PointF(x * 2, y));
            } else if (x > .5 && rightPageData != null){
                listener.onPdfPageTapped(rightPageData.getPdfPageIndex(), new PointF((x - .5f) * 2f, y));
            }
        }

        @Override
        public void draw(Canvas canvas){
            canvas.save();
            canvas.concat(matrix);

            boolean left = drawPage(canvas, 0, 0, leftPageData);
            // The right page's offset is the left page's width, or the right page's own width when
            // there is no left page, so the right page stays in its slot.
            float dx = leftPageData != null ? leftPageData.getScreenAdjustedPageSize().getWidth() : rightPageData != null ? rightPageData.getScreenAdjustedPageSize().getWidth() : 0;
            boolean right = drawPage(canvas, dx, 0, rightPageData);

            canvas.restore();

            // A placeholder stays visible while its page reports nothing rendered, including when
            // the page is missing.
            setViewVisibility(leftPlaceholderView,!left);
            setViewVisibility(rightPlaceholderView,!right);
        }
    }

    /**
     * Performs when left and right pages have unequal sizes, they are centered next to one another
     * in the view.
     * Draws both pages one after the other, each at its own placement.
     */
    private class FunkyAspectRatioHelper implements DualPageViewHelper{

        private final RectF dualPageViewBounds = new RectF();

        private FunkyAspectRatioHelper() {
            matrix.reset();
        }

        @Override
        public SizeF getDualPageSize() {
            // The content size equals the view's current size, so it is 0x0 until the view has
            // been laid out.
            SizeF dualPageContainerSize = new SizeF(PdfDualPageView.this.getWidth(), PdfDualPageView.this.getHeight());

            float centerX = dualPageContainerSize.getWidth() / 2f;
            float centerY = dualPageContainerSize.getHeight() / 2f;

            SizeF leftPageSize = leftPageData == null ? new SizeF(0,0) : leftPageData.getScreenAdjustedPageSize();
            // Pages meet at the horizontal centre and are each centred vertically. Example: view
            // 1000x800, left 400x600 and right 300x500 give left (100,100,500,700) and right
            // (500,150,800,650).
            leftPagePlacement.set(centerX - leftPageSize.getWidth(), centerY - leftPageSize.getHeight() / 2f, centerX, centerY + leftPageSize.getHeight() / 2f);
            SizeF rightPageSize = rightPageData == null ? new SizeF(0,0) : rightPageData.getScreenAdjustedPageSize();
            rightPagePlacement.set(centerX, centerY - rightPageSize.getHeight() / 2f, centerX + rightPageSize.getWidth(), centerY + rightPageSize.getHeight() / 2f);

            // These bounds let handlePhotoTap bring placements into the same normalized space as
            // the tap.
            dualPageViewBounds.set(0, 0, dualPageContainerSize.getWidth(), dualPageContainerSize.getHeight());
            return dualPageContainerSize;
        }

        @Override
        public void handlePhotoTap(float x, float y) {
            PointF click = new PointF(x, y);
            if (x < .5 && leftPageData != null) {
                // A copy is normalized, so the shared placement that updateDrawMatrix reads stays
                // in view coordinates. Taps in the margins outside the page fail contains and
                // produce no callback.
                RectF normalizedleftPagePlacement = new RectF(leftPagePlacement);
                MathUtils.normalizeRectF(normalizedleftPagePlacement, dualPageViewBounds);
                if (normalizedleftPagePlacement.contains(x, y)){
                    // The tap point is then re-expressed relative to the page's own placement
                    // before dispatch.
                    MathUtils.normalizePoint(click, normalizedleftPagePlacement);
                    listener.onPdfPageTapped(leftPageData.getPdfPageIndex(), click);
                }
            } else if (x > .5 && rightPageData != null){
                RectF normalizedrightPagePlacement = new RectF(rightPagePlacement);
                MathUtils.normalizeRectF(normalizedrightPagePlacement, dualPageViewBounds);
                if (normalizedrightPagePlacement.contains(x, y)){
                    MathUtils.normalizePoint(click, normalizedrightPagePlacement);
                    listener.onPdfPageTapped(rightPageData.getPdfPageIndex(), click);
                }
            }
        }

        @Override
        public void draw(Canvas canvas){
            canvas.save();
            canvas.concat(matrix);

            if (leftPageData != null){
                // Each page is drawn at the top-left of its placement; a missing page leaves its
                // placeholder untouched.
                boolean left = drawPage(canvas, leftPagePlacement.left, leftPagePlacement.top, leftPageData);
                setViewVisibility(leftPlaceholderView,!left);
            }
            if (rightPageData != null){
                boolean right = drawPage(canvas, rightPagePlacement.left, rightPagePlacement.top, rightPageData);
                setViewVisibility(rightPlaceholderView,!right);
            }

            canvas.restore();
        }
    }
}
