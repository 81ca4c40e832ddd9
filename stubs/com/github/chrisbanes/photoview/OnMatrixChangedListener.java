// Stand-in for Chris Banes' PhotoView library (com.github.chrisbanes.photoview, served on JitPack only, not Maven Central).
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/** Told the image's displayed rectangle after each zoom or pan. */
public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
