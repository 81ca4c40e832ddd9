/*
 * Holds the URL patterns for each kind of downloadable content; Gson fills each field from the
 * JSON key named in its annotation.
 */
package com.ixtazo.minolix_sdk.old.api.cdn;

import com.google.gson.annotations.SerializedName;

public class DownloadCredentials {
    @SerializedName("ImagePattern")
    public String imagePattern;
    @SerializedName("PdfPattern")
    public String pdfPattern;
    @SerializedName("XmlPattern")
    public String xmlPattern;
    @SerializedName("JsonPattern")
    public String jsonPattern;
    @SerializedName("PreviewPattern")
    public String previewPattern;
}
