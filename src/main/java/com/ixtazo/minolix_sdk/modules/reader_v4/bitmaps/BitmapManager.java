/*
 * Pools reusable bitmaps by exact size so that page images can be decoded into existing memory
 * instead of new allocations. getFreeBitmap hands out a pooled ManagedBitmap of the requested
 * width and height or creates one, getFreeBitmapForFile decodes an image file into such a bitmap,
 * and ManagedBitmap.recycle returns it to this pool through freeBitmap. All public methods are
 * synchronized on the manager, so calls from different threads never touch the pool map at the
 * same time.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BitmapManager {

    /**
     * Free bitmaps per size key; a bitmap handed out is in no list until it is freed again.
     */
    private final Map<String, ArrayList<ManagedBitmap>> freeBitmaps;
    private final Bitmap.Config bitmapConfig;

    public BitmapManager(Bitmap.Config bitmapConfig) {
        freeBitmaps = new HashMap<>();
        this.bitmapConfig = bitmapConfig;
    }

    public synchronized ManagedBitmap getFreeBitmap(int width, int height) throws InvalidSizeManagedBitmapException {

        // A zero side is rejected before any pool lookup or allocation.
        if (width == 0 || height == 0) {
            throw new InvalidSizeManagedBitmapException(width, height);
        }

        String key = getBitmapKey(width, height);
        ArrayList<ManagedBitmap> freePagesBitmaps = freeBitmaps.get(key);

        // The first request for a size creates its empty list, and the bitmap itself is newly
        // allocated here.
        if (freePagesBitmaps == null) {
            freeBitmaps.put(key, new ArrayList<>());
            return new ManagedBitmap(width, height, bitmapConfig, this, key);
        }

        if (freePagesBitmaps.size() == 0) {
            return new ManagedBitmap(width, height, bitmapConfig, this, key);
        }

        // Takes the oldest freed bitmap; a null entry is handled like an empty list, and a new
        // bitmap is made.
        try {
            ManagedBitmap bitmap = freePagesBitmaps.remove(0);
            if (bitmap == null) {
                throw new IndexOutOfBoundsException();
            }
            return bitmap;
        } catch (IndexOutOfBoundsException e) {
            return new ManagedBitmap(width, height, bitmapConfig, this, key);
        }
    }

    public synchronized ManagedBitmap getFreeBitmapForFile(String filePath) throws InvalidSizeManagedBitmapException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;

        // decode bounds
        options.inJustDecodeBounds = true;
        // Reads only the image dimensions; BitmapFactory reports -1 for both when the file cannot
        // be decoded.
        BitmapFactory.decodeFile(filePath, options);

        // Negative sizes are rejected here and zero sizes inside getFreeBitmap, so only positive
        // sizes get a bitmap.
        if (options.outWidth < 0 || options.outHeight < 0) {
            throw new InvalidSizeManagedBitmapException(options.outWidth, options.outHeight);
        }

        // get Bitmap
        ManagedBitmap bitmap = getFreeBitmap(options.outWidth, options.outHeight);

        // decode into the previously obtained Bitmap
        options.inJustDecodeBounds = false;
        options.inBitmap = bitmap.getBitmap();
        // A sample size of 1 decodes at full size, matching the reused bitmap's exact width and
        // height.
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    public synchronized void freeBitmap(ManagedBitmap bitmap) {
        ArrayList<ManagedBitmap> freePagesBitmaps = freeBitmaps.get(bitmap.getKey());
        // A missing list, for example after disposeAllBitmaps cleared the map, is created here.
        if (freePagesBitmaps == null) {
            freePagesBitmaps = new ArrayList<>();
        }
        freePagesBitmaps.add(bitmap);
        freeBitmaps.put(bitmap.getKey(), freePagesBitmaps);
    }

    public synchronized void disposeAllBitmaps() {

        // Only bitmaps currently in the pool are recycled; those still held by callers are
        // untouched and, if freed later, start a new list.
        for (String key : freeBitmaps.keySet()) {
            ArrayList<ManagedBitmap> freePagesBitmaps = freeBitmaps.get(key);
            if (freePagesBitmaps == null) {
                continue;
            }
            for (ManagedBitmap bitmap : freePagesBitmaps) {
                bitmap.getBitmap().recycle();
            }
        }

        freeBitmaps.clear();
    }

    private String getBitmapKey(int width, int height) {
        // Joins width and height, so 800 by 600 gives "800-600".
        return width + "-" + height;
    }
}
