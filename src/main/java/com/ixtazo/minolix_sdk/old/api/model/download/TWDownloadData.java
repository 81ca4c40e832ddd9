/*
 * Mutable, serializable record of one download: its numeric id, a state string, the status-history
 * entry that describes it, and its DownloadType. The constructor sets every field, and each one
 * can be replaced through its setter.
 */
package com.ixtazo.minolix_sdk.old.api.model.download;

import com.ixtazo.minolix_sdk.exposed.model.DownloadType;

import java.io.Serializable;

public class TWDownloadData implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 * Serializing this object also requires the history entry and downloadType to be serializable,
	 * or Java serialization throws NotSerializableException.
	 */
	private static final long serialVersionUID = -1631217908144201661L;
	private int downloadId;
	private String downloadState;
	private DownloadPublicationStatusHistory downloadPublicationStatusHistory;
	private DownloadType downloadType;

	public TWDownloadData(int downloadId, String downloadState, DownloadPublicationStatusHistory downloadPublicationStatusHistory, DownloadType downloadType) {
		this.downloadId = downloadId;
		this.downloadState = downloadState;
		this.downloadPublicationStatusHistory = downloadPublicationStatusHistory;
		this.downloadType = downloadType;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public DownloadPublicationStatusHistory getDownloadPublicationStatusHistory() {
		return downloadPublicationStatusHistory;
	}

	public void setDownloadPublicationStatusHistory(DownloadPublicationStatusHistory downloadPublicationStatusHistory) {
		this.downloadPublicationStatusHistory = downloadPublicationStatusHistory;
	}

	public DownloadType getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(DownloadType downloadType) {
		this.downloadType = downloadType;
	}
}
