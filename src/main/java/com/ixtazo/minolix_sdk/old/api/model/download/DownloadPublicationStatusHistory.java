/*
 * Carries one status record for a publication download as five strings. It can be stored through
 * Java serialization or turned into a JSON object whose keys repeat the field names.
 */
package com.ixtazo.minolix_sdk.old.api.model.download;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPublicationStatusHistory implements Serializable {
	private static final long serialVersionUID = -1631217908144201662L;

	public String PublicationId;
	public String PublicationQuality;
	public String RequestedPublicationTitleFormat;
	public String StatusInfo;
	public String StatusTime;

	public DownloadPublicationStatusHistory(String publicationId, String publicationQuality, String requestedPublicationTitleFormat, String statusInfo, String statusTime) {
		this.PublicationId = publicationId;
		this.PublicationQuality = publicationQuality;
		this.RequestedPublicationTitleFormat = requestedPublicationTitleFormat;
		this.StatusInfo = statusInfo;
		this.StatusTime = statusTime;
	}

	/**
	 * Builds a new JSONObject on each call. org.json's put removes a key whose value is null, so
	 * unset fields are left out of the result rather than written as null.
	 */
	public JSONObject getAsJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("PublicationId", this.PublicationId);
		jsonObject.put("PublicationQuality", this.PublicationQuality);
		jsonObject.put("RequestedPublicationTitleFormat", this.RequestedPublicationTitleFormat);
		jsonObject.put("StatusInfo", this.StatusInfo);
		jsonObject.put("StatusTime", this.StatusTime);

		return jsonObject;
	}
}
