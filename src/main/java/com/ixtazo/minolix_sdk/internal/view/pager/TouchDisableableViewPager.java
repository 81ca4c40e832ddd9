/*
 * Extends ViewPager with a flag that defaults to true. When the flag is false, both touch handling
 * and interception report every event as unconsumed, so swiping cannot move between pages.
 */
package com.ixtazo.minolix_sdk.internal.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.minolix.sdk.logging.MinolixLogParams;
import com.minolix.sdk.logging.MinolixLogger;

public class TouchDisableableViewPager extends ViewPager {

    private boolean touchEventsEnabled = true;

    public TouchDisableableViewPager(Context context) {
        super(context);
    }

    public TouchDisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // When touch is disabled, the short-circuit skips super entirely, so the pager never
            // starts tracking a drag.
            return touchEventsEnabled && super.onTouchEvent(event);
        } catch (IllegalStateException e) {
            // DON'T REMOVE THIS!
            MinolixLogger.generic.warn("TouchDisableableViewPager.onTouchEvent IllegalStateException", new MinolixLogParams().withUnexpectedErrorEventAction(), e);
            // Reports the event as unconsumed instead of letting the exception crash the touch
            // dispatch.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves events to the child views, so pages stay interactive while
        // swiping is off.
        return touchEventsEnabled && super.onInterceptTouchEvent(event);
    }

    public void setTouchEventsEnabled(boolean touchEventsEnabled) {
        this.touchEventsEnabled = touchEventsEnabled;
    }
}
