/*
 * Holds one process-wide set of reader settings: the API, ER, reader, background download and
 * style configuration objects. Each setter stores the object it is given, and each getter returns
 * it as is. getInstance creates the single instance lazily on its first call. The settings start
 * out null, so a getter returns null until its matching setter has been called.
 */
package com.ixtazo.minolix_sdk.exposed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaBackgroundDownloadConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaERConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderStyle;

public final class ReplicaReaderConfigurator {

    /**
     * Created on the first getInstance call and kept afterwards. Only getInstance assigns it, so
     * it is never replaced.
     */
    private static ReplicaReaderConfigurator sInstance = null;


    private ReplicaApiConfiguration replicaApiConfiguration;
    private ReplicaERConfiguration replicaERConfiguration;
    private ReplicaReaderConfiguration replicaReaderConfiguration;
    private ReplicaBackgroundDownloadConfiguration replicaBackgroundDownloadConfiguration;
    private ReplicaReaderStyle replicaReaderStyle;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ReplicaReaderConfigurator(Context context) {
        //do nothing
    }

    /**
     * synchronized makes the null check and the creation one atomic step, so concurrent first
     * calls still share a single instance.
     */
    @NonNull
    public static synchronized ReplicaReaderConfigurator getInstance() {
        if (null == sInstance) {
            sInstance = new ReplicaReaderConfigurator(null);
        }

        return sInstance;
    }

    public ReplicaApiConfiguration getReplicaApiConfiguration() {
        return replicaApiConfiguration;
    }

    /**
     * Stores the reference it is given, null included, replacing any earlier value. Every setter
     * below behaves the same way for its own field.
     */
    public void setReplicaApiConfiguration(ReplicaApiConfiguration replicaApiConfiguration) {
        this.replicaApiConfiguration = replicaApiConfiguration;
    }

    public ReplicaReaderStyle getReplicaReaderStyle() {
        return replicaReaderStyle;
    }

    public void setReplicaReaderStyle(ReplicaReaderStyle replicaReaderStyle) {
        this.replicaReaderStyle = replicaReaderStyle;
    }

    public ReplicaBackgroundDownloadConfiguration getReplicaBackgroundDownloadConfiguration() {
        return replicaBackgroundDownloadConfiguration;
    }

    public void setReplicaBackgroundDownloadConfiguration(ReplicaBackgroundDownloadConfiguration replicaBackgroundDownloadConfiguration) {
        this.replicaBackgroundDownloadConfiguration = replicaBackgroundDownloadConfiguration;
    }

    public ReplicaReaderConfiguration getReplicaReaderConfiguration() {
        return replicaReaderConfiguration;
    }

    public void setReplicaReaderConfiguration(ReplicaReaderConfiguration replicaReaderConfiguration) {
        this.replicaReaderConfiguration = replicaReaderConfiguration;
    }

    public ReplicaERConfiguration getReplicaERConfiguration() {
        return replicaERConfiguration;
    }

    public void setReplicaERConfiguration(ReplicaERConfiguration replicaERConfiguration) {
        this.replicaERConfiguration = replicaERConfiguration;
    }
}
