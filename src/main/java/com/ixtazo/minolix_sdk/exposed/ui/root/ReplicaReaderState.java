/*
 * Holds one process-wide flag that says whether the reader is on screen. ReaderRootFragment sets
 * it on resume and clears it on pause, and readers may check it from any thread.
 */
package com.ixtazo.minolix_sdk.exposed.ui.root;

/**
 * Whether the replica reader is on screen; the reader sets it when it resumes and pauses, and
 * ReplicaReaderKit.isPublicationInForeground reads it.
 */
public final class ReplicaReaderState {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final ReplicaReaderState INSTANCE = new ReplicaReaderState();

    /**
     * volatile, so reads on any thread see the latest value written on the main thread.
     */
    private volatile boolean readerInForeground;

    private ReplicaReaderState() {
    }

    public static ReplicaReaderState getInstance() {
        return INSTANCE;
    }

    public boolean isReaderInForeground() {
        return readerInForeground;
    }

    public void setReaderInForeground(boolean readerInForeground) {
        this.readerInForeground = readerInForeground;
    }
}
