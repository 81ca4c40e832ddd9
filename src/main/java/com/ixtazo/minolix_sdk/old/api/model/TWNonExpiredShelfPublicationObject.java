/*
 * Gson target for one non-expired shelf publication, with its dates kept as the raw strings from
 * the JSON. asContentPackage converts it into a database ContentPackage.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import com.google.gson.annotations.SerializedName;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

import java.util.Date;

public class TWNonExpiredShelfPublicationObject {

  @SerializedName("ContentPackageId")
  public long contentPackageId;

  @SerializedName("FullPdfAvailable")
  public boolean fullPdfAvailable;
  /**
   * These date strings are never parsed here; only toString reads publicationDate and shelfDate.
   */
  @SerializedName("PublicationDate")
  public String publicationDate;
  @SerializedName("PublicationId")
  public long publicationId;

  @SerializedName("PublicationName")
  public String publicationName;
  @SerializedName("PublicationTitleId")
  public long publicationTitleId;
  @SerializedName("PublicationType")
  public String publicationType;
  @SerializedName("ShelfDate")
  public String shelfDate;
  @SerializedName("ThumbnailPublicationPageId")
  public long thumbnailPublicationPageId;

  @Override
  public String toString() {
    return "TWNonExpiredShelfPublicationObject{" +
            "fullPdfAvailable=" + fullPdfAvailable +
            ", publicationDate='" + publicationDate + '\'' +
            ", publicationId=" + publicationId +
            ", publicationName='" + publicationName + '\'' +
            ", publicationTitleId=" + publicationTitleId +
            ", publicationType='" + publicationType + '\'' +
            ", shelfDate='" + shelfDate + '\'' +
            ", thumbnailPublicationPageId=" + thumbnailPublicationPageId +
            ", contentPackageId=" + contentPackageId +
            '}';
  }

  /**
   * Sets only the package id, name and thumbnail page, and leaves the format unset. The
   * publication date is the time of the call, not the publicationDate string. The thumbnail id is
   * narrowed to int, which keeps its low 32 bits.
   */
  public ContentPackage asContentPackage() {
    ContentPackage cp = new ContentPackage();
    cp.setContentPackageID(this.contentPackageId);
    cp.setContentPackagePublicationDate(new Date());
    cp.setContentPackageName(this.publicationName);
    cp.setThumbnailPublicationPageID((int) thumbnailPublicationPageId);
    return cp;
  }
}
