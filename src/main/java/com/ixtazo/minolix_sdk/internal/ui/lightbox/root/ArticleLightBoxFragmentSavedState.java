/*
 * Carries the lightbox's current index through a Bundle round trip, written by toBundle under one
 * key and read back by fromBundle.
 */
package com.ixtazo.minolix_sdk.internal.ui.lightbox.root;

import android.os.Bundle;

public final class ArticleLightBoxFragmentSavedState {
    private static final String KEY_CURRENT_INDEX = "currentIndex";

    private final int currentIndex;

    public ArticleLightBoxFragmentSavedState(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_CURRENT_INDEX, currentIndex);

        return bundle;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public static ArticleLightBoxFragmentSavedState fromBundle(Bundle bundle) {
        // A bundle saved without this key restores to index 0.
        int currentIndex = bundle.getInt(KEY_CURRENT_INDEX, 0);

        return new ArticleLightBoxFragmentSavedState(currentIndex);
    }
}
