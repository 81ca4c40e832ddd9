package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

import android.view.MotionEvent;

/**
 * Notified on long presses inside the reader view.
 */
public interface OnLongPressListener {
    /**
     * Invoked when a long press occurs.
     *
     * @param e The motion event that occurred.
     */
    void onLongPress(MotionEvent e);

}
