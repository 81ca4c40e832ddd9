/*
 * Every touch on the page view goes through onTouch, which tracks single-finger drags itself and
 * also feeds the scale and gesture detectors. Drags, flings, pinches and double taps all end up as
 * edits to the support matrix. Every edit then passes through applyMatrix, which first keeps the
 * content within the view and then pushes the result to the view, so the view only ever sees a
 * bounded state. A change in layout size refits the content through update, which resets the zoom.
 * A mainly horizontal drag at the page edge hands the gesture to the parent, so an enclosing pager
 * can turn the page.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.BasePdfPageView;

/**
 * Zoom and pan for a PDF page view. The content is the view's bitmap size; a base matrix fits it
 * into the view (centred, or to the full width), a second matrix holds the user's zoom and pan.
 * On every change the view gets the combined draw matrix and the visible part of the view in
 * content coordinates. Taps are reported with x, y normalised 0..1 over the content.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, OnGestureListener {

    /**
     * All scales are multiples of the fitted size; a double tap cycles minimum, medium, maximum.
     */
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MIN_SCALE = 1.0f;

    private final BasePdfPageView view;
    /**
     * Depends only on the view and content sizes and is rebuilt in updateBaseMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only ever gets uniform postScale and postTranslate, which is why getScale can read MSCALE_X
     * alone.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Base then support; recomputed by getDisplayRect and applyMatrix, and read by dispatchTap for
     * the inverse mapping.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale so that reading the zoom allocates nothing.
     */
    private final float[] matrixValues = new float[9];

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private boolean doubleTapEnabled = true;
    /**
     * Selects the fit mode that the next updateBaseMatrix uses; it takes effect only on update.
     */
    private boolean maxWidth = false;

    private OnPhotoTapListener photoTapListener;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    /**
     * Pointer position of the last applied drag step; it is rebased whenever a finger lifts so the
     * drag does not jump.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Becomes true once the finger has moved past the touch slop in the current gesture.
     */
    private boolean dragging;

    public PhotoViewAttacher(BasePdfPageView view) {
        this.view = view;
        this.scroller = new OverScroller(view.getContext());
        // setOnTouchListener replaces any listener the view had, and onTouch always returns true,
        // so this attacher consumes every touch on the view.
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);

        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return dispatchTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled) {
                    return false;
                }
                float scale = getScale();
                // Example with the defaults: 1 goes to 1.75, 1.75 goes to 3, and 3 goes back to 1.
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocities are negated because the scroller's position is minus the content's
                // offset, so a finger moving right must make that position decrease.
                PhotoViewAttacher.this.onFling(e2.getX(), e2.getY(), -velocityX, -velocityY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Focus of the previous scale event, so each onScale also pans by how far the focus
            // moved, letting two fingers pan while zooming.
            private float lastFocusX;
            private float lastFocusY;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A bad factor is skipped and lastFocus is left unchanged, so the next valid event
                // pans from the older focus.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                PhotoViewAttacher.this.onScale(factor, detector.getFocusX(), detector.getFocusY(),
                        detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.midScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
    }

    /** The content is fitted into the view and centred. */
    public void setBaseTransformationScaleTypeCenter() {
        this.maxWidth = false;
    }

    /** The content fills the view's width and starts at its top. */
    public void setBaseTransformationScaleTypeMaxWidth() {
        this.maxWidth = true;
    }

    /** The user's zoom, 1 being the content fitted into the view. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Zooms around the view's centre. */
    public void setScale(float scale) {
        // Uses the view's centre so the page zooms in place.
        zoomTo(scale, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Fits the content again after the view or its content changed size; the user's zoom is reset. */
    public void update() {
        // Stops any running fling first, otherwise its animation loop would keep translating the
        // freshly reset matrix.
        scroller.forceFinished(true);
        updateBaseMatrix();
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits; a move within the parent keeps the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling at once.
                scroller.forceFinished(true);
                // Keep the gesture until a drag shows the page is at its edge.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch or with several fingers, moves only rebase the last position, so
                // a drag resumes from the finger's current place when the pinch ends.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    if (!dragging) {
                        // Example: with a slop of 24 px, a move of (10, 15) is about 18 px and
                        // does not start a drag, while (20, 15) is 25 px and does.
                        dragging = Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    }
                    if (dragging) {
                        onDrag(dx, dy);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                } else {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If pointer 0 lifted, tracking goes on with pointer 1; otherwise with pointer 0.
                int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remainingIndex);
                lastTouchY = event.getY(remainingIndex);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (photoTapListener != null) {
                    // Reported on both up and cancel, with the last x of the gesture.
                    photoTapListener.onPhotoTouchEnded(event.getX());
                }
                dragging = false;
                break;
            default:
                break;
        }
        // The detectors get every event, including those handled above, after the drag
        // bookkeeping.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch, panning comes through onScale's dx and dy instead.
        if (scaleDetector.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        if (photoTapListener != null) {
            // When called from onTouch, lastTouchX has not been updated yet, so lastTouchX + dx is
            // the event's current x.
            photoTapListener.onPhotoDragged(lastTouchX + dx);
        }
        // At the edge in the drag's direction the parent pager may take the gesture over.
        ViewParent parent = view.getParent();
        if (parent != null) {
            RectF rect = getDisplayRect();
            // The 0.5 px tolerance absorbs float rounding; with no content, both edges count as
            // reached.
            boolean atLeftEdge = rect == null || rect.left >= -0.5f;
            boolean atRightEdge = rect == null || rect.right <= view.getWidth() + 0.5f;
            // Only mainly horizontal drags release the gesture. Example: dx = 20, dy = 5 while the
            // left edge shows lets the parent intercept; a vertical drag never does.
            boolean atEdge = Math.abs(dx) >= Math.abs(dy) && ((dx > 0 && atLeftEdge) || (dx < 0 && atRightEdge));
            parent.requestDisallowInterceptTouchEvent(!atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // Example: rect.left = -300 and width 2000 in a 1000 px view give a start of 300 and a
        // range of 0..1000.
        int startScrollX = Math.round(-rect.left);
        int startScrollY = Math.round(-rect.top);
        int maxX = Math.max(0, Math.round(rect.width() - view.getWidth()));
        int maxY = Math.max(0, Math.round(rect.height() - view.getHeight()));
        // The content fits the view on both axes, so there is nothing to fling.
        if (maxX == 0 && maxY == 0) {
            return;
        }
        scroller.fling(startScrollX, startScrollY, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
        view.postOnAnimation(new Runnable() {
            // Last scroller position already applied, so each frame translates only by the
            // difference.
            private int currentX = startScrollX;
            private int currentY = startScrollY;

            @Override
            public void run() {
                // Ends the loop once the scroller stops; forceFinished from update or ACTION_DOWN
                // stops it at the next frame.
                if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                    return;
                }
                // A frame that would pass the content's edge is still clamped by checkBounds
                // inside applyMatrix.
                suppMatrix.postTranslate(currentX - scroller.getCurrX(), currentY - scroller.getCurrY());
                currentX = scroller.getCurrX();
                currentY = scroller.getCurrY();
                applyMatrix();
                view.postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        onScale(scaleFactor, focusX, focusY, 0f, 0f);
    }

    /** Zooms by the factor around the focus, within the minimum and maximum, and pans by dx, dy. */
    @Override
    public void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy) {
        float scale = getScale();
        // Example: scale 2.5 with factor 1.5 would reach 3.75; it is clamped to 3, so the applied
        // factor is 1.2.
        float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
        // Guards the division; a zero zoom would make the ratio infinite.
        if (scale > 0f) {
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
        }
        // The pan is applied after scaling, so it is in view pixels.
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float current = getScale();
        if (current > 0f) {
            // Scales by the ratio of target to current. Example: from 1.75 to 3 the factor is
            // about 1.714, applied around the focus.
            suppMatrix.postScale(scale / current, scale / current, focusX, focusY);
            applyMatrix();
        }
    }

    private boolean dispatchTap(float x, float y) {
        SizeF content = view.getBitmapSize();
        if (photoTapListener == null || content.getWidth() <= 0 || content.getHeight() <= 0) {
            return false;
        }
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted drops the tap.
        if (!drawMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Example: content 600 px wide and a point that maps to x = 150 give 0.25.
        float normalisedX = point[0] / content.getWidth();
        float normalisedY = point[1] / content.getHeight();
        // Taps in the margins outside the content are not reported.
        if (normalisedX < 0f || normalisedX > 1f || normalisedY < 0f || normalisedY > 1f) {
            return false;
        }
        photoTapListener.onPhotoTap(view, normalisedX, normalisedY);
        return true;
    }

    private void updateBaseMatrix() {
        // Reset first, so that without valid sizes the base is the identity.
        baseMatrix.reset();
        SizeF content = view.getBitmapSize();
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        if (content.getWidth() <= 0 || content.getHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Example: content 600x800 in a 1080x1920 view gives min(1.8, 2.4) = 1.8, a scaled height
        // of 1440 and, when centred, top = 240.
        float scale = maxWidth ? viewWidth / content.getWidth()
                : Math.min(viewWidth / content.getWidth(), viewHeight / content.getHeight());
        float scaledHeight = content.getHeight() * scale;
        // In max-width mode, content taller than the view starts at its top; otherwise it is
        // centred vertically.
        float top = maxWidth && scaledHeight > viewHeight ? 0f : (viewHeight - scaledHeight) / 2f;
        baseMatrix.postScale(scale, scale);
        // Horizontal offset centres the content; it is zero in max-width mode, since the scaled
        // width equals the view width.
        baseMatrix.postTranslate((viewWidth - content.getWidth() * scale) / 2f, top);
    }

    /** The content's rectangle on the view under the current draw matrix, null without content. */
    private RectF getDisplayRect() {
        SizeF content = view.getBitmapSize();
        if (content.getWidth() <= 0 || content.getHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, content.getWidth(), content.getHeight());
        // Refreshes drawMatrix as a side effect, so dispatchTap later inverts the current
        // transform.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the content on the view: centred on an axis where it is smaller, no gaps where larger. */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        float dx = 0f;
        float dy = 0f;
        if (rect.width() <= viewWidth) {
            // Example: view 1000, rect width 800 with left 50 gives dx = 100 - 50 = 50, so the
            // content ends at 100..900.
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0f) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0f) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into suppMatrix, so it persists in later gestures.
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        // Bounds come first so the draw matrix and visible area below reflect the corrected
        // position.
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        SizeF content = view.getBitmapSize();
        if (content.getWidth() <= 0 || content.getHeight() <= 0) {
            return;
        }
        Matrix inverse = new Matrix();
        RectF visibleArea = new RectF(0, 0, view.getWidth(), view.getHeight());
        if (drawMatrix.invert(inverse)) {
            // Maps the view's rectangle into content coordinates; if inversion fails, the view's
            // own rectangle is passed unchanged.
            inverse.mapRect(visibleArea);
        }
        // A copy is passed, so the view's matrix is not changed by later edits here.
        view.updateDrawMatrix(new Matrix(drawMatrix), visibleArea);
    }
}
