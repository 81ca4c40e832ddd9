/*
 * Opens a publication in the reader's own full screen. It records the isolated-reader choice on
 * MinolixSDKInternal and then starts ReaderRootActivity with an intent that carries the two ids.
 */
package com.ixtazo.minolix_sdk.exposed.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootActivity;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;

/**
 * Opens the reader in its own activity.
 */
public class ActivityReplicaReader implements IReplicaReader {

    private final Context context;
    /**
     * Fixed per instance; the one-argument constructor uses false.
     */
    private final boolean openInIsolatedReader;

    public ActivityReplicaReader(Context context) {
        this(context, false);
    }

    public ActivityReplicaReader(Context context, boolean openInIsolatedReader) {
        this.context = context;
        this.openInIsolatedReader = openInIsolatedReader;
    }

    @Override
    public void openPublication(int contentPackageId, int publicationId) {
        // Written before the activity is started, so the value is in place by the time the reader
        // is created.
        MinolixSDKInternal.getInstance().setOpenInIsolatedReader(openInIsolatedReader);
        Intent intent = ReaderRootActivity.newIntent(context, contentPackageId, publicationId);
        // Started from an application context (React Native), the activity needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
