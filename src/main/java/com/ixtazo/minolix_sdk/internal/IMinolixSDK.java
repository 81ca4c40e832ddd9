/*
 * Declares the operations the SDK offers to apps: setting access and region tokens, registering
 * download listeners, downloading and deleting publications by content package and publication id,
 * querying what is downloaded, and setting an analytics listener.
 */
package com.ixtazo.minolix_sdk.internal;

import com.ixtazo.minolix_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.minolix_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;

import java.util.List;

/**
 * Publications are identified by the pair of content package id and publication id. The "main"
 * variants take only the content package id. The delete methods receive their result through the
 * given callback rather than a return value.
 */
public interface IMinolixSDK {

    void setAccessToken(String accessToken);

    void setRegionToken(String regionToken);

    void addDownloadListener(ReplicaDownloadListener listener);

    void removeDownloadListener(ReplicaDownloadListener listener);

    boolean deviceSupportsTwoPages();

    void downloadPublication(int contentPackageId, int publicationId, DownloadType downloadType);

    void downloadMainPublication(int contentPackageId, DownloadType downloadType);

    void deletePublication(int contentPackageId, int publicationId, DeletePublicationCallback callback);

    void deleteAllPublications(DeleteAllPublicationsCallback callback);

    DownloadedPublication currentlyDownloadingPublication();

    boolean isPublicationDownloaded(int contentPackageId, int publicationId);

    boolean isMainPublicationDownloaded(int contentPackageId);

    List<DownloadedPublication> getDownloadedPublications();

    int downloadedPagesCountForPublication(int publicationId);

    void setAnalyticsListener(ReplicaAnalyticsListener analyticsListener);

    boolean isPublicationInForeground();
}
