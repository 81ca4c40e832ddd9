/*
 * Loads the SDK's configured font from the app's assets and keeps each loaded Typeface in a static
 * map keyed by asset path, so later calls with the same path reuse it. fetchMainSdkTypeface reads
 * the path from the reader style and falls back to the platform default font when loading fails.
 */
package com.ixtazo.minolix_sdk.internal.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;

import java.util.Hashtable;

public class TypefaceManager {

    /**
     * Shared by all callers and guarded by its own lock in createOrGetFromCache. Only successful
     * loads are stored, so a failing path is retried on every call.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();
    private static final String TAG = "TypefaceManager";

    public static Typeface fetchMainSdkTypeface(Context context) {
        String fontFileName = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getFontPath();
        return get(context, fontFileName);
    }

    private static Typeface get(Context c, String name) {
        Typeface t = createOrGetFromCache(c, name);
        if (t == null) {
            return Typeface.DEFAULT;
        } else {
            return t;
        }
    }

    @Nullable
    private static Typeface createOrGetFromCache(Context c, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Log.v(TAG, "Creating Typeface based on path " + name);
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), name);
                    cache.put(name, t);
                } catch (Exception e) {
                    Log.e(TAG, String.format("Could not get typeface %s\nCause: %s", name, e.getMessage()));
                    return null;
                }
            }
            Log.v(TAG, String.format("Typeface fetched from cache based on %s", name));

            return cache.get(name);
        }
    }
}
