/*
 * Checked exception reporting a rejected bitmap size, with the width and height in its message.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps;

public class InvalidSizeManagedBitmapException extends Exception {

    public InvalidSizeManagedBitmapException(float width, float height) {
        super("Bitmap width & height must be > 0, found width: " + width + ", height: " + height);
    }

}
