package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

import android.view.View;

/**
 * Callback when the user tapped the view.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a View.
     *
     * @param view - View the user tapped.
     * @param xPixelPosition - X position of touch event in pixels.
     * @param yPixelPosition - Y position of touch event in pixels.
     */
    void onViewTap(View view, float xPixelPosition, float yPixelPosition);
}
