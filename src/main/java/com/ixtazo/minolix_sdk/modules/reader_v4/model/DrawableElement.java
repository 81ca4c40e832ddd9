/*
 * Base for page content drawn as a bitmap stretched into a canvas rectangle. Each subclass
 * supplies its bitmap through getBitmap, and draw scales the whole bitmap into the given left,
 * top, width and height with antialiasing, bitmap filtering and dithering enabled.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public abstract class DrawableElement {
    private static String TAG = "DrawableElement";


    abstract Bitmap getBitmap();


    /**
     * getBitmap runs before the canvas check, so a subclass that loads lazily may load even when
     * nothing is drawn; a null canvas, null bitmap or recycled bitmap is only logged and the call
     * returns without drawing or throwing.
     */
    protected void draw(Canvas canvas, float left, float top, float width, float height){
        Bitmap bitmap = getBitmap();
        if(canvas == null) {
            Log.e(TAG, "Trying to draw on null canvas");
            return;
        }
        if(bitmap == null) {
            Log.e(TAG, "Trying to draw null bitmap");
            return;
        }
        if(bitmap.isRecycled()){
            Log.e(TAG, "Trying to use recycled bitmap for drawing");
            return;
        }
        Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(left, top, left + width, top + height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, source, dst, paint);
    }
}
