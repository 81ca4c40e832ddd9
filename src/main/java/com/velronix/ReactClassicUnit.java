/*
 * Extends the SDK's classic unit view with one mutable number kept per view instance, which its
 * manager reads and writes.
 */
package com.velronix;

import android.content.Context;
import android.util.AttributeSet;

import com.cyratra.android.TBLClassicUnit;

/**
 * The unit view ReactClassicUnitViewManager creates. It remembers the largest serial height
 * number a resize reported, so that only a taller request is passed on to JS.
 */
public class ReactClassicUnit extends TBLClassicUnit {
    /**
     * Stays 0 until the setter runs, so any positive serial number is larger than the starting
     * value.
     */
    private int lastSerialHeightNumber;

    public ReactClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLastSerialHeightNumber() {
        return lastSerialHeightNumber;
    }

    public void setLastSerialHeightNumber(int lastSerialHeightNumber) {
        this.lastSerialHeightNumber = lastSerialHeightNumber;
    }
}
