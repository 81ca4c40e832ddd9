package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

import android.view.MotionEvent;

/**
 * Receives raw taps on the reader view; the return value decides whether the tap counts as
 * consumed.
 */
public interface OnTapListener {
    /**
     * Called when the user taps somewhere inside the reader view.
     *
     * @param e The motion event that occurred.
     * @return <code>true</code> if the tap was consumed.
     */
    boolean onTap(MotionEvent e);
}
