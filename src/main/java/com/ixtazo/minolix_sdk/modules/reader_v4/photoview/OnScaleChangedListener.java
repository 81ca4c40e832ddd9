package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

/**
 * Callback when the user scales the photo
 */
public interface OnScaleChangedListener {

    /**
     * Callback for when the scale of the displayed Drawable has changed.
     *
     * @param scaleFactor - the scale.
     * @param focusX - focus X
     * @param focusY - focus Y
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
