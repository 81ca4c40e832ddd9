package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

import android.widget.ImageView;

/**
 * Callback when the user tapped outside of the photo
 */
public interface OnOutsidePhotoTapListener {

    /**
     * The outside of the photo has been tapped
     * @param imageView - View user tapped
     */
    void onOutsidePhotoTap(ImageView imageView);

}
