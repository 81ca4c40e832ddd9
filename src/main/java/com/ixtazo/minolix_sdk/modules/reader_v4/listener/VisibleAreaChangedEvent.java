/*
 * Describes the pages currently showing, with one VisiblePart per page holding its index, its
 * visible rectangle and the percentage of the page the view contains. A part is built either from
 * explicit values or from a page data holder, and it answers visibility, full-screen and area
 * questions from its rectangle.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

import android.graphics.RectF;

import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageDataHolder;

import java.util.ArrayList;

public final class VisibleAreaChangedEvent {

    public static class VisiblePart {
        private final int pageIndex;
        private final RectF visibleAreaNormalized;
        private final float viewContainsPagePercentage;

        public VisiblePart( int pageIndex, RectF visibleAreaNormalized, float viewContainsPagePercentage ) {
            this.pageIndex = pageIndex;
            this.visibleAreaNormalized = visibleAreaNormalized;
            this.viewContainsPagePercentage = viewContainsPagePercentage;
        }

        public VisiblePart( PdfPageDataHolder holder ) {
            this.visibleAreaNormalized = holder.getVisibleAreaNormalized();
            this.pageIndex = holder.getPdfPageIndex();
            this.viewContainsPagePercentage = holder.getViewContainsPagePercentage();
        }

        public int            getPageIndex()                { return pageIndex; }
        public RectF          getVisibleAreaNormalized()    { return visibleAreaNormalized; }
        public float          getViewContainsPagePercentage() { return viewContainsPagePercentage; }

        /**
         * A page counts as visible only if its rectangle has positive width and height and its
         * percentage is above zero. Either condition alone is not enough.
         */
        public boolean isVisible() {
            return !visibleAreaNormalized.isEmpty() && viewContainsPagePercentage > 0.0f;
        }

        /**
         * Checks only the rectangle's size, not its position: width and height must each lie
         * within 0.00001 of 1.0.
         */
        public boolean isFullScreen() {
            final double epsilon = 0.00001;
            return Math.abs(1.0 - visibleAreaNormalized.height()) < epsilon
                    && Math.abs(1.0 - visibleAreaNormalized.width()) < epsilon;
        }

        /**
         * Width times height of the visible rectangle, so a 0.5 by 0.8 rectangle gives 0.4.
         */
        public float getSurfaceArea() {
            return visibleAreaNormalized.width() * visibleAreaNormalized.height();
        }
    }

    private final VisiblePart[] visibleParts;

    public VisibleAreaChangedEvent(VisiblePart[] visibleParts) {
        this.visibleParts = visibleParts;
    }
    /**
     * Copies the list into a new array. The array constructor above keeps the given array as it
     * is, and getVisibleParts returns the stored array directly.
     */
    public VisibleAreaChangedEvent( ArrayList<VisiblePart> parts ) {
        this.visibleParts = parts.toArray(new VisiblePart[0]);
    }

    public VisiblePart[] getVisibleParts() {
        return visibleParts;
    }
}
