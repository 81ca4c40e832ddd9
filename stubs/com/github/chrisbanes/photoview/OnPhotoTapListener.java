// Stand-in for Chris Banes' PhotoView library (com.github.chrisbanes.photoview, served on JitPack only, not Maven Central).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Told a tap on the image, x and y from 0 to 1 over the image. */
public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
