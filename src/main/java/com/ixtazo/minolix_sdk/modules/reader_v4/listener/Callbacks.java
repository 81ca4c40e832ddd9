/*
 * Holds at most one listener per reader event and passes each event to it through a matching call
 * method. Setting a listener replaces the previous one, and setting null turns that event off,
 * because every call method does nothing when its listener is null. Page-change notifications are
 * checked against the last pages and count that were delivered, so a repeated identical report
 * reaches the listener only once.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Arrays;

public class Callbacks {

    private OnLoadCompleteListener onLoadCompleteListener;
    private OnPageErrorListener onPageErrorListener;
    private OnRenderListener onRenderListener;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;
    private OnTapListener onTapListener;
    private OnPageTapListener onPageTapListener;
    private OnLongPressListener onLongPressListener;
    private OnVisibleAreaChangeListener onVisibleAreaChangeListener;
    private OnDebugLogListener onDebugLogListener;

    /**
     * The last page indices and count actually delivered to the page-change listener. They start
     * as null and 0 and stay unchanged while no page-change listener is set.
     */
    private Integer[] prevOnPagesChangedIndices;
    private int prevOnPagesChangedPageCount = 0;

    public void setOnLoadComplete(OnLoadCompleteListener onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    public void callOnLoadComplete(int nbPages, float width, float height) {

        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(nbPages, width, height);
        }
    }

    public void setOnPageError(OnPageErrorListener onPageErrorListener) {
        this.onPageErrorListener = onPageErrorListener;
    }

    /**
     * Returns true only when a listener received the error, so false means no listener handled it.
     */
    public boolean callOnPageError(int page, Throwable t) {
        if (onPageErrorListener != null) {
            onPageErrorListener.onPageError(page, t);
            return true;
        }
        return false;
    }

    public void setOnRender(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    public void callOnRender(int nbPages) {
        if (onRenderListener != null) {
            onRenderListener.onInitiallyRendered(nbPages);
        }
    }

    public void setOnPageChange(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void callOnPageChange(Integer[] pageIndexes, int pagesCount)
    {
        // Only notify when the pages or the count differ from the last notification
        final boolean isNewEvent = !Arrays.equals(pageIndexes, prevOnPagesChangedIndices) || pagesCount != prevOnPagesChangedPageCount;
        // Example: [2, 3] with count 5 is delivered, a second [2, 3] with 5 is dropped, and [2, 3]
        // with 6 is delivered again. Because the stored array starts as null, the first non-null
        // array always counts as new.
        if (onPageChangeListener != null               &&
                isNewEvent )
        {
            // Keeps the caller's array itself, not a copy. If that array is changed afterwards,
            // the next call is compared against the changed contents.
            prevOnPagesChangedIndices   = pageIndexes;
            prevOnPagesChangedPageCount = pagesCount;

            onPageChangeListener.onPageChanged(pageIndexes, pagesCount);
        }
    }
    /**
     * Boxes the primitive indices into a new Integer array so both overloads share the same
     * duplicate filter, which compares elements by value.
     */
    public void callOnPageChange(int[] pageIndexes, int pagesCount)
    {
        Integer[] indexArray = new Integer[pageIndexes.length];
        for( int i = 0; i < pageIndexes.length; ++i )
        {
            indexArray[i] = pageIndexes[i];
        }

        callOnPageChange( indexArray, pagesCount );
    }

    public void setOnPageScroll(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    public void callOnPageScroll(Integer[] pageIndexes, float value) {
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(pageIndexes, value);
        }
    }

    public void setOnTap(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    /**
     * The listener's return value says whether the tap was consumed. With no listener set, the tap
     * is reported as not consumed.
     */
    public boolean callOnTap(MotionEvent e) {
        if (onTapListener != null) {
            return onTapListener.onTap(e);
        }
        return false;
    }

    public void setOnPageTap(OnPageTapListener onPageTapListener) {
        this.onPageTapListener = onPageTapListener;
    }

    public void callOnPageTap(int page, PointF screenRelativePosition )
    {
        if (onPageTapListener != null) {
            onPageTapListener.onPageTapped(page, screenRelativePosition);
        }
    }

    public void setOnLongPress(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public void callOnLongPress(MotionEvent e) {
        if (onLongPressListener != null) {
            onLongPressListener.onLongPress(e);
        }
    }

    public void setOnVisibleAreaChangeListener( OnVisibleAreaChangeListener listener ) {
        this.onVisibleAreaChangeListener = listener;
    }

    public void callOnVisibleAreaChanged( VisibleAreaChangedEvent event) {
        if( onVisibleAreaChangeListener != null ) {
            onVisibleAreaChangeListener.onVisibleAreaChanged(event);
        }
    }

    public void setOnDebugLogListener( OnDebugLogListener listener ) {
        this.onDebugLogListener = listener;
    }

    /**
     * Passes a tagged debug message to the listener. When no debug listener is set, the message is
     * dropped.
     */
    public void receiveDebugLog( String tag, String message ) {
        if (onDebugLogListener != null) {
            onDebugLogListener.onDebugLog(tag, message);
        }
    }
}
