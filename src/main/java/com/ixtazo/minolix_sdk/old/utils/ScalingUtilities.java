/*
 * Makes a smaller copy of an image file in two stages. A bounds-only decode reads the size, and a
 * subsampled decode loads a bitmap no smaller than the target. An exact scale then fits that
 * bitmap inside width x height, and the result is compressed to the destination file. Both bitmaps
 * are recycled even when writing fails.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales images stored in files.
 */
public class ScalingUtilities {

    /**
     * Writes a copy of the image at srcPath, scaled to fit within width x height with its aspect
     * ratio kept, to dstPath in the given format.
     */
    public static void saveThumbnailToFile(String srcPath, String dstPath, int width, int height, Bitmap.CompressFormat format) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a readable image: " + srcPath);
        }

        // decode at the smallest power-of-two reduction that is still at least the target size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 4000x3000 image aimed at 500x500 goes through sample sizes 1, 2 and 4, then
        // stops because 3000/8 is below 500, so the decode is about 1000x750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(srcPath, options);
        if (source == null) {
            throw new IOException("Not a readable image: " + srcPath);
        }

        // In that example scale is min(0.5, 0.667) = 0.5, which gives 500x375; max(1, ...) keeps a
        // very thin image from rounding a side to zero.
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        int scaledWidth = Math.max(1, Math.round(source.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);

        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            if (!scaled.compress(format, 100, out)) {
                throw new IOException("Could not write " + dstPath);
            }
        } finally {
            // createScaledBitmap may return the source itself when the sizes already match, so
            // recycling both would hit the same bitmap twice.
            if (scaled != source) {
                scaled.recycle();
            }
            source.recycle();
        }
    }
}
