// Stand-in for Chris Banes' PhotoView library (com.github.chrisbanes.photoview, served on JitPack only, not Maven Central).
package com.github.chrisbanes.photoview;

import android.view.View;

/** Told a tap on the view outside the image, x and y in pixels. */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
