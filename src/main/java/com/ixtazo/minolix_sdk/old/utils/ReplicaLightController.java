/*
 * Lazily created singleton that tracks one download at a time. start resets the byte window and
 * reloads the settings, registerDownloadedDataSize adds bytes and judges the average speed once a
 * full interval has passed, and stop ends tracking. A switch to light mode marks the id in
 * lightIds, sets a pending flag and calls the listener outside the lock; a screen that missed the
 * switch can still show the toast through checkForDownloadSpeedLimit.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.model.ReplicaLight;

import java.util.HashSet;
import java.util.Set;

/**
 * "Replica light": when a running download is slower than the stored ReplicaLight threshold
 * (kbit/s measured over its time interval), the rest of that download uses the small light
 * images. The settings are the ReplicaLight stored by TWPreferencesHelper; light mode is off
 * unless they enable it.
 */
public class ReplicaLightController {

    /** Told once per download when it switches to light mode. */
    public interface OnDownloadSpeedExceededListener {
        void onDownloadSpeedExceeded();
    }

    private static ReplicaLightController sInstance;

    private Context context;
    /**
     * Defaults hold until initialize or start loads the stored settings, so the size getters work
     * before then.
     */
    private ReplicaLight settings = new ReplicaLight();
    private OnDownloadSpeedExceededListener listener;

    private String currentId;
    private boolean light;
    /**
     * windowStart and windowBytes form the current measuring window; start resets both, and so
     * does every speed check.
     */
    private long windowStart;
    private long windowBytes;
    private boolean speedLimitEventPending;
    /**
     * Ids that have switched to light mode. stop never removes them, so isInLightMode stays true
     * after the download ends.
     */
    private final Set<String> lightIds = new HashSet<>();

    public static synchronized ReplicaLightController getInstance() {
        if (sInstance == null) {
            sInstance = new ReplicaLightController();
        }
        return sInstance;
    }

    public synchronized void initialize(Context context) {
        // Keeps the application context, so the singleton holds no screen's context.
        this.context = context.getApplicationContext();
        loadSettings();
    }

    private void loadSettings() {
        // Without a context (start before initialize) or without stored settings, the defaults are
        // used.
        ReplicaLight stored = context != null ? TWPreferencesHelper.getReplicaLight(context) : null;
        settings = stored != null ? stored : new ReplicaLight();
    }

    /** A download of the given publication or package starts, in full quality. */
    public synchronized void start(String id) {
        loadSettings();
        currentId = id;
        light = false;
        // elapsedRealtime is monotonic, so changes to the wall clock do not distort the measured
        // interval.
        windowStart = SystemClock.elapsedRealtime();
        windowBytes = 0;
    }

    public synchronized void stop(String id) {
        // Ignores a stop for any other id, so a late stop of an earlier download does not end the
        // current one.
        if (id != null && id.equals(currentId)) {
            currentId = null;
            light = false;
        }
    }

    /** Counts downloaded bytes; at the end of each interval the speed is checked. */
    public void registerDownloadedDataSize(int bytes) {
        OnDownloadSpeedExceededListener toNotify = null;
        synchronized (this) {
            // Bytes are ignored when no download is tracked, once light mode is on, or when the
            // settings turn the feature off.
            if (currentId == null || light || !settings.getAndroidUseReplicaLight()) {
                return;
            }
            windowBytes += bytes;
            // Converts seconds to ms; a zero or negative interval turns the speed check off.
            long intervalMs = settings.getAndroidConnectionTimeIntervalSeconds() * 1000;
            long elapsedMs = SystemClock.elapsedRealtime() - windowStart;
            if (intervalMs <= 0 || elapsedMs < intervalMs) {
                return;
            }
            // Bytes times 8 gives bits, and bits per millisecond equal kilobits per second. For
            // example, 500000 bytes over 10000 ms give 4000000 / 10000 = 400 kbit/s.
            long kilobitsPerSecond = (windowBytes * 8) / elapsedMs;
            // The window restarts after every check, so each interval is judged only on its own
            // bytes.
            windowStart = SystemClock.elapsedRealtime();
            windowBytes = 0;
            if (kilobitsPerSecond < settings.getAndroidConnectionKilobitsPerSecond()) {
                light = true;
                lightIds.add(currentId);
                // Stays set until handleDownloadSpeedLimitEvent clears it, even if a listener was
                // told.
                speedLimitEventPending = true;
                // The listener is captured under the lock and called after the lock is released,
                // so the callback can call back into this controller.
                toNotify = listener;
            }
        }
        if (toNotify != null) {
            toNotify.onDownloadSpeedExceeded();
        }
    }

    /**
     * Describes only the current download; start and stop both reset it.
     */
    public synchronized boolean getLight() {
        return light;
    }

    public synchronized boolean isInLightMode(String id) {
        return lightIds.contains(id);
    }

    public synchronized void setOnDownloadSpeedExceededListener(OnDownloadSpeedExceededListener listener) {
        this.listener = listener;
    }

    /** Shows a switch to light mode that happened while no screen listened. */
    public void checkForDownloadSpeedLimit(Context context) {
        boolean pending;
        synchronized (this) {
            // Only the read is locked; the toast is shown outside the lock.
            pending = speedLimitEventPending;
        }
        if (pending) {
            handleDownloadSpeedLimitEvent(context);
        }
    }

    /** Tells the user that the download went on in light quality (on the main thread). */
    public void handleDownloadSpeedLimitEvent(Context context) {
        if (context == null) {
            return;
        }
        synchronized (this) {
            // Cleared before posting, so a later check does not show the same toast again.
            speedLimitEventPending = false;
        }
        // Posted to the main looper because a Toast must be shown there, which lets this method
        // run from any thread.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, R.string.replica_light_enabled, Toast.LENGTH_LONG).show());
    }

    public synchronized int getReplicaLightWidth() {
        return settings.getAndroidReplicaLightWidth();
    }

    public synchronized int getReplicaLightHeight() {
        return settings.getAndroidReplicaLightHeight();
    }

    public synchronized int getReplicaArticleImageLightWidth() {
        return settings.getAndroidReplicaLightArticleImageWidth();
    }

    public synchronized int getReplicaArticleImageLightHeight() {
        return settings.getAndroidReplicaLightArticleImageHeight();
    }
}
