package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

import android.graphics.PointF;

/**
 * Notified with the tapped page index and the tap position normalized to the screen.
 */
public interface OnPageTapListener
{
    /** Called when the user taps somewhere inside a page.
     *
     * @param page Index of the tapped page.
     * @param screenRelativePosition Normalized location (0-1) of the location that has been tapped in relation to the screen.
     */
    void onPageTapped( int page, PointF screenRelativePosition );
}
