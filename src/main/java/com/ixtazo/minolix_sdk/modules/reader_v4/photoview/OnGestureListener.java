/*
 * Receives drag, fling and scale gestures as offsets, velocities and focus points; one scale
 * variant also carries an x and y offset.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy);

}
