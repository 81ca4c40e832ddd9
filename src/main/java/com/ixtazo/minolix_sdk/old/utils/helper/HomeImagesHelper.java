/*
 * Resolves where front-list images are cached: one FrontListImageCache folder under the SDK base
 * directory, holding a frontimage_<id>.jpg file per content item. It also holds a listener that is
 * told once a counter of finished images equals the expected number of images.
 */
package com.ixtazo.minolix_sdk.old.utils.helper;

import android.content.Context;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;

import java.io.File;

public class HomeImagesHelper {

    private static final String TAG = HomeImagesHelper.class.getSimpleName();
    public static final String PAYMENT_SUBSCRIPTION = "Subscription";
    public static final String PAYMENT_FREE = "Free";
    private onHomeImagesHelperListener listener;
    private int frontListImageCounter;
    private final Context mContext;
    private int numberOfFrontlistImages;

    public HomeImagesHelper(final Context context) {
        this.mContext = context;
    }

    public void setOnHomeImagesHelperListener(onHomeImagesHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for completion and for API errors; being abstract, both must be implemented.
     */
    public static abstract class onHomeImagesHelperListener {
        public abstract void onDownloadHomeImagesComplete();

        public abstract void onApiException(TWApiException twApiException);
    }

    public static File frontListImageDirectory(final Context context) {
        // Frontlist Image Cache
        File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
        File frontListImageDirectory = new File(minolixBaseDirectory, "FrontListImageCache");

        return frontListImageDirectory;
    }

    /**
     * Content item 42 maps to FrontListImageCache/frontimage_42.jpg; neither the file nor the
     * folder is created here.
     */
    public static File frontListImageForContentItemId(int contentItemId, final Context context) {
        File frontListImageDirectory = frontListImageDirectory(context);
        File frontListImageFile = new File(frontListImageDirectory, "frontimage_" + contentItemId + ".jpg");
        return frontListImageFile;
    }

    /**
     * Fires only on exact equality, so a counter that passes the expected count never triggers
     * completion.
     */
    private void downloadFrontlistImagesFinished() {
        if (frontListImageCounter == numberOfFrontlistImages) {
            listener.onDownloadHomeImagesComplete();
        }
    }
}
