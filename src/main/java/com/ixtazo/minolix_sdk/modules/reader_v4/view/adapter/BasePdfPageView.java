/*
 * Base for a horizontal LinearLayout that shows PDF page content. It binds a PhotoViewAttacher to
 * itself for zooming and taps and keeps a Matrix that subclasses apply when drawing. The actual
 * page drawing goes to a PdfPageListener through drawPage. Until a page is drawn, placeholder
 * children (a loading image or spinner, or an empty spacer) hold its slot, and subclasses show or
 * hide them with setViewVisibility. Debug settings add outlines and a normalized grid on top of
 * rendered pages, and subclasses supply the content size, the grid placement and the reaction to
 * model changes.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.photoview.OnPhotoTapListener;
import com.ixtazo.minolix_sdk.modules.reader_v4.photoview.PhotoViewAttacher;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewerSettings;

/**
 * <p/>
 * Keeps track of the size of elements of the views.
 * Takes care of PhotoView zooming.
 * Draws bitmaps.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BasePdfPageView extends LinearLayout implements OnPhotoTapListener {
    /**
     * Zoom and gesture handler bound to this view; tap callbacks come back to this object through
     * OnPhotoTapListener.
     */
    protected final PhotoViewAttacher attacher;
    /**
     * Draw transform that subclasses concatenate onto the canvas before drawing pages;
     * updateDrawMatrix keeps it in step with the matrix it receives.
     */
    protected final Matrix matrix;

    /**
     * Callbacks to the owner. onDraw does the real page drawing and returns whether anything was
     * rendered; that result gates the debug outlines and, in subclasses, whether placeholders stay
     * visible.
     */
    public interface PdfPageListener {
        boolean onDraw(Canvas canvas, PdfPageDataHolder pageData, float dx, float dy);
        void onAreaInViewChanged(PdfPageDataHolder... pageDatas);
        void onRenderRangeChanged(PdfPageDataHolder... pageDatas);
        /**
         * coord is relative to the tapped page; for example the dual view's equal-size layout
         * turns a tap at x 0.75 into x 0.5 on the right page.
         */
        void onPdfPageTapped(int pageIdx, PointF coord);
    }

    /**
     * Model change listener. Resets and invalidates the view.
     */
    protected final PdfPageDataHolder.PdfPageDataHolderListener pdfPageDataHolderListener = this::resetAndInvalidate;

    /**
     * Listener for page events.
     */
    public PdfPageListener listener;

    /**
     * The settings the view was created with.
     */
    protected PdfViewerSettings pdfViewerSettings;


    /**
     * pdfViewerSettings must not be null, since drawPage and addLogo read its fields without a
     * check.
     */
    public BasePdfPageView(Context context, PdfPageListener pdfPageListener, PdfViewerSettings pdfViewerSettings){
        super(context);
        this.attacher = new PhotoViewAttacher(this);
        this.matrix = new Matrix();
        this.attacher.setOnPhotoTapListener(this);
        this.setOrientation(HORIZONTAL);
        this.pdfViewerSettings = pdfViewerSettings;

        this.listener = pdfPageListener;
    }


    /**
     * visibleArea is not used here; subclasses use it. Copying and invalidating happen only when
     * the incoming matrix differs, so repeated identical updates cause no redraw.
     */
    public void updateDrawMatrix(Matrix matrix, RectF visibleArea){
        // A null matrix counts as identity: it triggers a copy only when the stored matrix is not
        // already identity, and Matrix.set(null) resets it to identity.
        if ((matrix == null && !this.matrix.isIdentity()) || (matrix != null && !this.matrix.equals(matrix))){
            this.matrix.set(matrix);
            invalidate();
        }
    }

    protected abstract void resetAndInvalidate();
    public abstract SizeF getBitmapSize();

    /**
     * Scales to the current minimum zoom level.
     */
    public void resetScale() {
        // Goes to the minimum set through setSettings, not to a fixed scale of 1.
        attacher.setScale(attacher.getMinimumScale());
        attacher.update();
    }

    /**
     * Set zoom/scale values.
     */
    public final void setSettings(float maxZoom, float mediumZoom, float minZoom, boolean doubleTapEnabled) {
        attacher.setMaximumScale(maxZoom);
        attacher.setMediumScale(mediumZoom);
        attacher.setMinimumScale(minZoom);
        setDoubleTapEnabled(doubleTapEnabled);
    }

    /**
     * Enables or disables double tap zooming.
     */
    private void setDoubleTapEnabled(boolean value) {
        attacher.setDoubleTapEnabled(value);
    }

    /**
     * Returns false without drawing when there is no listener or no page data. dx and dy are
     * passed to the listener as the page's offset within the current canvas transform.
     */
    protected final boolean drawPage(Canvas canvas, float dx, float dy, PdfPageDataHolder pageData){
        if (listener != null && pageData != null){
            boolean hasRendered = listener.onDraw(canvas, pageData, dx, dy);
            // Debug outlines appear only after a successful render, red for the differing-size
            // layout and dark grey otherwise. The frame uses the view size while the corner dots
            // use the canvas size, both under whatever matrix the caller has concatenated.
            if (pdfViewerSettings.showDebugOutlines && hasRendered){
                Paint outlinePaint = new Paint();
                outlinePaint.setColor(isFunky() ? Color.RED : Color.DKGRAY);
                outlinePaint.setStrokeWidth(1.5f);
                outlinePaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(0, 0, getWidth(), getHeight(), outlinePaint);

                Paint point = new Paint();
                point.setStyle(Paint.Style.FILL_AND_STROKE);
                point.setColor(isFunky() ? Color.RED : Color.DKGRAY);
                point.setStrokeWidth(5f);
                canvas.drawCircle(0, 0, 5, point);
                canvas.drawCircle(canvas.getWidth(), 0, 5, point);
                canvas.drawCircle(0, canvas.getHeight(), 5, point);
                canvas.drawCircle(canvas.getWidth(), canvas.getHeight(), 5, point);
            }
            // Where the grid goes is left to the subclass, which knows where each page sits.
            if (pdfViewerSettings.showNormalizedGridDebugOutlines && hasRendered){
                drawNormalizedPageGrid(canvas);
            }
            return hasRendered;
        }

        return false;
    }

    protected abstract void drawNormalizedPageGrid(Canvas canvas);


    /**
     * Helper method to add a simple loading logo to the view.
     */
    protected View addLogo(){
        View logo;
        // Without a configured loading bitmap, an indeterminate spinner tinted with the progress
        // colour is shown instead. The tint is skipped if the spinner has no drawable or no
        // progress colour is set.
        if (pdfViewerSettings.loadingLogo == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null && pdfViewerSettings.progressBarColor != 0) {
                DrawableCompat.setTint(indeterminateDrawable, pdfViewerSettings.progressBarColor);
            }
            logo = progressBar;
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(pdfViewerSettings.loadingLogo);
            logo = imageView;
        }
        // Weight 1 with Gravity.CENTER gives each placeholder a share of the leftover row width
        // and centres the logo in that share, so two placeholders split the row roughly in halves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        this.addView(logo, layoutParams);
        return logo;
    }

    /**
     * Adds an empty view.
     */
    protected View addEmptyView() {
        View view = new View(getContext());
        // Zero base width with weight 1 makes the spacer take only a share of leftover width,
        // holding the slot of a missing page so the sibling placeholder stays on its own side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        this.addView(view, layoutParams);
        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the view's layout space, so hiding one placeholder does not
     * shift the other. A null view is ignored.
     */
    protected void setViewVisibility(View view, boolean visible) {
        if(view != null) {
            if (visible){
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Draws a grid with ten columns and ten rows, each row and column representing a (0,1) value
     * when normalized. <br/>
     * The rectangle to draw the grid in is defined by its size in pixels and then translated
     * by the given translations.
     */
    protected void drawNormalizedGrid(float translationX,float translationY,float contentWidth, float contentHeight, Canvas canvas) {
        // Both rectangles and all paints are reused across the ten iterations.
        RectF bitmapRect = new RectF();
        RectF lineRect = new RectF();

        Paint gray = new Paint();
        gray.setColor(Color.WHITE);
        gray.setStrokeWidth(1);
        gray.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint blackLine = new Paint();
        blackLine.setColor(Color.BLACK);
        blackLine.setStrokeWidth(.5f);
        blackLine.setStyle(Paint.Style.STROKE);

        Paint normailzedText = new Paint(blackLine);
        normailzedText.setStyle(Paint.Style.FILL);
        normailzedText.setTextSize(10);

        Paint whiteTinted = new Paint(normailzedText);
        whiteTinted.setStyle(Paint.Style.FILL_AND_STROKE);
        whiteTinted.setColor(Color.WHITE);
        whiteTinted.setTextSize(10);

        // Example: contentWidth 800 gives cells 80 px wide, so the vertical line for i = 3 lands
        // at translationX + 240 with label 0.3. Only lines for 0.0 to 0.9 are drawn; the far edges
        // at 1.0 get none.
        float cellWidthPx = contentWidth / 10f;
        float cellHeightPx = contentHeight / 10f;
        for (int i = 0; i < 10; i++){
            //draw a line in i/10 * contentHeightPx
            float xLeft = i * cellHeightPx;

            // A 1 px white band is painted under each 0.5 px black line so the line still shows on
            // dark page content.
            bitmapRect.set(0, xLeft - .5f, contentWidth, xLeft + .5f);
            bitmapRect.offset(translationX, translationY);
            lineRect.set(0, xLeft, contentWidth, xLeft);
            lineRect.offset(translationX, translationY);
            canvas.drawRect(bitmapRect, gray);
            // The int cast truncates to two decimals: for i = 3 the product is 30.000002 in float,
            // the cast gives 30 and the label prints as 0.3.
            float normalizedValue = (int) (((float)i) / 10f * 100f) / 100f;
            canvas.drawLine(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom, blackLine);
            // Each label is drawn twice at the same spot, white fill-and-stroke first and black
            // fill on top, giving the text a light edge. Horizontal labels sit 1 px above their
            // line, so the i = 0 label falls just above the content rectangle.
            canvas.drawText(normalizedValue + "", translationX + 1f, translationY + xLeft - 1f, whiteTinted);
            canvas.drawText(normalizedValue + "", translationX + 1f, translationY + xLeft - 1f, normailzedText);

            //draw a line in i/10 * contentWidthPx
            xLeft = i * cellWidthPx;

            bitmapRect.set(xLeft - .5f, 0, xLeft + .5f, contentHeight);
            bitmapRect.offset(translationX, translationY);
            lineRect.set(xLeft, 0, xLeft, contentHeight);
            lineRect.offset(translationX, translationY);
            canvas.drawRect(bitmapRect, gray);
            canvas.drawLine(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom, blackLine);
            // All vertical-line labels share one baseline 20 px below the top of the content area.
            canvas.drawText(normalizedValue + "", translationX + xLeft + 1, translationY + 20, whiteTinted);
            canvas.drawText(normalizedValue + "", translationX + xLeft + 1, translationY + 20, normailzedText);
        }
    }

    /**
     * @return Whether the pages are laid out for differing page sizes.
     */
    protected abstract boolean isFunky();
}
