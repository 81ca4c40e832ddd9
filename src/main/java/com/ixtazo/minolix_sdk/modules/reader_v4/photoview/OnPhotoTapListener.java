package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.BasePdfPageView;

/**
 * Callback when the user tapped or dragged the photo
 */
public interface OnPhotoTapListener {

    /**
     * A tap has been detected somewhere in the view.
     * The position is computed by the callee. Can also be computed from x and y parameters of
     * the {@link OnViewTapListener#onViewTap} function
     * @param pdfPageView The currently shown pdf page
     * @param xPixelPosition The x position in pixels.
     * @param yPixelPosition The y position in pixels.
     */
    void onPhotoTap(BasePdfPageView pdfPageView, float xPixelPosition, float yPixelPosition);

    /**
     * The drag towards left/right has ended
     *
     * @param finalXPixelPosition    The final x position in absolute pixels.
     */
    void onPhotoTouchEnded(float finalXPixelPosition);

    /**
     * The drag towards left/right has started/is being done
     *
     * @param xPixelPosition    The x position in absolute pixels.
     */
    void onPhotoDragged (float xPixelPosition);

}
