/*
 * Reply to Report_OpenNewspaper. Gson fills statusMessage and status from the JSON fields
 * StatusMessage and Status, and both stay plain strings.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportOpenNewspaperResponse implements Serializable {
    @SerializedName("StatusMessage")
    public final String statusMessage;

    @SerializedName("Status")
    public final String status;

    public ReportOpenNewspaperResponse(String statusMessage, String status) {
        this.statusMessage = statusMessage;
        this.status = status;
    }
}
