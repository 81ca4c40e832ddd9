package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

import android.view.MotionEvent;

/**
 * Callback when the user did a fling motion.
 */
public interface OnSingleFlingListener {

    /**
     * Callback when the user did a fling motion.
     *
     * @param e1 - the first motion event
     * @param e2 - the current event
     * @param velocityX - single flinging velocity in X direction
     * @param velocityY - single flinging velocity in Y direction
     * @return if e1 and e2 could be used
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
