/*
 * Wraps ViewPager so that an IllegalArgumentException from its intercept check is swallowed and
 * the event is left to the child.
 */
package com.ixtazo.minolix_sdk.internal.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages: a zooming child can leave the pager with a pointer index it no
 * longer has, and the pager's intercept then throws; such an event is not intercepted.
 */
public class IgnoreInterceptTouchExceptionsViewPager extends ViewPager {

    public IgnoreInterceptTouchExceptionsViewPager(Context context) {
        super(context);
    }

    public IgnoreInterceptTouchExceptionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view, so its zoom gesture goes on;
            // any other exception type still propagates.
            return false;
        }
    }
}
