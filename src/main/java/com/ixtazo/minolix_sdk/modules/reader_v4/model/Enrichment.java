/*
 * Places an image asset on a page at a fixed point given as fractions of the page size. The
 * constructor validates all coordinates up front, and the bitmap is loaded from the asset path on
 * first use and cached until it is recycled. drawToCanvas scales the bitmap by a fixed factor and
 * the screen density, then shifts it so the alignment point of the image lands on the page point.
 * Any callbacks must be set before the first load for them to reach the loader.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.exception.IllegalEnrichmentException;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.Callbacks;
import com.ixtazo.minolix_sdk.modules.reader_v4.util.FileUtils;

public class Enrichment extends DrawableElement {
    private static final String TAG = "Enrichment";

    /**
     * The image is drawn at half its pixel size taken as dp, before the density conversion.
     */
    private static final float ENRICHMENT_IMAGE_SCALE_FACTOR = 0.5f;

    /**
     * Fraction of page width (X) and height (Y) where the enrichment is anchored, each kept within
     * 0 to 1 by the constructor.
     */
    private final float pagePositionXCoordinate;
    private final float pagePositionYCoordinate;
    /**
     * Fraction of the image's own drawn width and height that is placed on the anchor point: 0
     * puts the image's left or top edge there, 0.5 centers it, and 1 puts its right or bottom edge
     * there.
     */
    private final float alignmentXCoordinate;
    private final float alignmentYCoordinate;
    private final String assetPath;
    private final Context context;
    private Callbacks callbacks;

    private Bitmap enrichmentBitmap;

    /**
     * Throws IllegalEnrichmentException before any field is assigned, so a constructed instance
     * always holds in-range coordinates and a non-empty asset path.
     */
    public Enrichment(Context context,
                      float pagePositionXCoordinate, float pagePositionYCoordinate, float alignmentXCoordinate, float alignmentYCoordinate,
                      String assetPath) throws IllegalEnrichmentException {
        validateEnrichmentData(context, pagePositionXCoordinate, pagePositionYCoordinate,
                alignmentXCoordinate, alignmentYCoordinate, assetPath);
        this.pagePositionXCoordinate = pagePositionXCoordinate;
        this.pagePositionYCoordinate = pagePositionYCoordinate;
        this.alignmentXCoordinate = alignmentXCoordinate;
        this.alignmentYCoordinate = alignmentYCoordinate;
        this.assetPath = assetPath;
        this.context = context;
    }

    /**
     * Example: a 200x100 bitmap at densityDpi 320 (ratio 2) draws at 200x100; with pageLeft 10,
     * page width 1000, page X 0.5 and alignment X 0.5, the anchor is 510 and the left edge is 510
     * - 100 = 410.
     */
    public void drawToCanvas(Canvas canvas, float pageLeft, float pageTop, SizeF pageSize) {
        // A page is skipped only when both dimensions are 0; a page with just one zero dimension
        // still draws.
        if ((pageSize == null) || (pageSize.getWidth() == 0 && pageSize.getHeight() == 0)) {
            Log.w(TAG, "Not drawing enrichment on a page with null or 0 size: " + pageSize);
            return;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            Log.e(TAG, "Failed to load enrichment Bitmap with path " + assetPath);
            return;
        }
        // Size depends on the bitmap and the display density only, not on the page size, so the
        // enrichment keeps the same on-screen size at any page zoom.
        float enrichmentDrawWidth = convertDpToPixel(bitmap.getWidth() * ENRICHMENT_IMAGE_SCALE_FACTOR, context);
        float enrichmentDrawHeight = convertDpToPixel(bitmap.getHeight() * ENRICHMENT_IMAGE_SCALE_FACTOR, context);
        float positionX = getPageDrawPositionX(pageLeft, pageSize) - alignmentXCoordinate * enrichmentDrawWidth;
        float positionY = getPageDrawPositionY(pageTop, pageSize) - alignmentYCoordinate * enrichmentDrawHeight;
        super.draw(canvas, positionX, positionY, enrichmentDrawWidth, enrichmentDrawHeight);
    }

    public void setCallbacks(Callbacks callbacks){
        this.callbacks = callbacks;
    }

    public float getPageDrawPositionX(float pageLeft, SizeF pageSize) {
        return pageLeft + pagePositionXCoordinate * pageSize.getWidth();
    }

    public float getPageDrawPositionY(float pageTop, SizeF pageSize) {
        return pageTop + pagePositionYCoordinate * pageSize.getHeight();
    }

    /**
     * Scales by densityDpi over 160, so at 480 dpi one dp becomes three pixels.
     */
    private static float convertDpToPixel(float dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
    private static float convertPixelsToDp(float px, Context context){
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Passes whatever callbacks are set at load time; setting them later has no effect until the
     * bitmap is recycled and reloaded.
     */
    private Bitmap loadEnrichmentBitmap() {
        return FileUtils.getBitmapFromPath(context, assetPath, callbacks);
    }

    /**
     * Loads once and reuses the cached bitmap, reloading only when it is missing or has been
     * recycled; a failed load returns null and is retried on the next call.
     */
    @Override
    Bitmap getBitmap() {
        if (enrichmentBitmap == null || enrichmentBitmap.isRecycled()) {
            enrichmentBitmap = loadEnrichmentBitmap();
        }
        return enrichmentBitmap;
    }

    /**
     * Checks run in order and stop at the first failure, so the exception carries only one reason
     * even when several values are invalid.
     */
    private static void validateEnrichmentData(Context context,
                                               float pagePositionXCoordinate, float pagePositionYCoordinate,
                                               float alignmentXCoordinate, float alignmentYCoordinate,
                                               String assetPath) throws IllegalEnrichmentException {
        String reason = null;
        if (context == null) {
            reason = "null context";
        } else if (isInvalidCoordinateValue(pagePositionXCoordinate)) {
            reason = "Invalid page position x coordinate";
        } else if (isInvalidCoordinateValue(pagePositionYCoordinate)) {
            reason = "Invalid page position y coordinate";
        } else if (assetPath.length() == 0) {
            reason = "Empty asset path";
        } else if (isInvalidCoordinateValue(alignmentXCoordinate)) {
            reason = "Invalid alignment x coordinate";
        } else if (isInvalidCoordinateValue(alignmentYCoordinate)) {
            reason = "Invalid alignment y coordinate";
        }
        if (reason != null) {
            throw new IllegalEnrichmentException(reason, assetPath,
                    pagePositionXCoordinate, pagePositionYCoordinate, alignmentXCoordinate, alignmentYCoordinate);
        }
    }

    /**
     * The range 0 to 1 is inclusive at both ends; NaN is rejected explicitly because comparisons
     * with NaN are always false and would otherwise let it through.
     */
    private static boolean isInvalidCoordinateValue(float value){
        return Float.isNaN(value) || value < 0.0 || value > 1.0;
    }
}
