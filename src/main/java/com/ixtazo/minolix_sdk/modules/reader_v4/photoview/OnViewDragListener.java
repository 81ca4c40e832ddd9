/*
 * Receives a drag as its offset along x and y.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

public interface OnViewDragListener {

    void onDrag(float dx, float dy);
}
