/*
 * Wraps one allocated bitmap together with its owning BitmapManager and the size key it is pooled
 * under, so the bitmap can be handed back for reuse.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps;

import android.graphics.Bitmap;

public class ManagedBitmap {

    private final Bitmap bitmap;

    private final BitmapManager bitmapManager;

    private final String key;

    public ManagedBitmap(int width, int height, Bitmap.Config conf, BitmapManager bitmapManager, String key) throws InvalidSizeManagedBitmapException {
        // Zero sizes are rejected before any allocation.
        if (width == 0 || height == 0) {
            throw new InvalidSizeManagedBitmapException(width, height);
        }
        bitmap = Bitmap.createBitmap(width, height, conf);
        this.bitmapManager = bitmapManager;
        this.key = key;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns this bitmap to the manager's pool instead of releasing its memory, so it should not
     * be used afterwards, since the manager may hand it out again.
     */
    public void recycle() {
        bitmapManager.freeBitmap(this);
    }

    public String getKey() {
        return key;
    }
}
