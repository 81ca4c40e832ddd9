package com.ixtazo.minolix_sdk.modules.reader_v4.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class MathUtils {

    private MathUtils(){}

    /**
     * Normalize a RectF to [0,1]. This patches the absolute coordinates of the given RectF so that they are normalized with respect to the given area.
     *
     * @param rect rectangle to normalize
     * @param area where to take the normalization from
     */
    public static void normalizeRectF(RectF rect, RectF area) {
        // Shift first so the area's top-left becomes the origin; the division below then scales by
        // width and height only. Example: area (100,200)-(300,600), rect left 150 gives
        // (150-100)/200 = 0.25.
        rect.offset(-area.left, -area.top);

        // A zero-width or zero-height area would divide by zero, so the result collapses to an
        // empty rect at the origin instead.
        if (area.width() == 0 || area.height() == 0) {
            rect.set(0, 0, 0, 0);
        } else {
            // Each edge is clamped to [0,1], so parts outside the area are cut to its border.
            rect.set(
                Math.min(1, Math.max(0, rect.left / area.width())),
                Math.min(1, Math.max(0, rect.top / area.height())),
                Math.min(1, Math.max(0, rect.right / area.width())),
                Math.min(1, Math.max(0, rect.bottom / area.height()))
            );
        }
    }

    /**
     * Normalize a PointF to [0,1]. This patches the absolute coordinates of the given point area so that they are normalized with respect to the given area.
     *
     * @param point point to normalize
     * @param area where to take the normalization from
     */
    public static void normalizePoint(PointF point, RectF area) {
        point.offset(-area.left, -area.top);

        if (area.width() == 0 || area.height() == 0) {
            point.set(0, 0);
        } else {
            point.set(
                Math.min(1, Math.max(0, point.x / area.width())),
                Math.min(1, Math.max(0, point.y / area.height()))
            );
        }
    }

    /**
     * Get intersection area between first and second input.
     *
     * All coordinates should be in the same coordinate system.
     *
     * @param first first area
     * @param second second area
     * @return intersection between first and second area
     */
    public static RectF getIntersectionArea(RectF first, RectF second) {
        RectF intersection = new RectF(first);
        // RectF.intersect leaves the copy unchanged when the rects do not overlap, so it is reset
        // to an empty rect at the origin.
        if (!intersection.intersect(second)) {
            intersection.set(0, 0, 0, 0);
        }

        return intersection;
    }
}
