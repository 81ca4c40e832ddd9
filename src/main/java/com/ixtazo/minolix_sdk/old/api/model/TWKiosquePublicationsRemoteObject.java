/*
 * Gson target for the kiosque publications response: a hash plus a list of packages, each pairing
 * a content package id with its publications. Gson maps fields by the SerializedName keys, not the
 * Java names, so those keys must match the JSON exactly.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TWKiosquePublicationsRemoteObject {
  /**
   * Gson leaves this null, not empty, when the JSON lacks the key.
   */
  @SerializedName("KiosquePublications")
  public ArrayList<KiosquePublication> kiosquePublicationsList;

  @SerializedName("Hash")
  public String kiosqueHash;

  @Override
  public String toString() {
    return "TWKiosquePublicationsRemoteObject{" +
            "kiosquePublicationsList=" + kiosquePublicationsList +
            ", kiosqueHash='" + kiosqueHash + '\'' +
            '}';
  }

  /**
   * This class and Publication are non-static inner classes, so code outside Gson needs an
   * enclosing TWKiosquePublicationsRemoteObject instance to create one.
   */
  public class KiosquePublication {
    @SerializedName("ContentPackageId")
    public long contentPackageId;

    @SerializedName("Publications")
    public ArrayList<Publication> publications;

    @Override
    public String toString() {
      return "KiosquePublication{" +
              "contentPackageId=" + contentPackageId +
              ", publications=" + publications +
              '}';
    }
  }

  public class Publication {
    @SerializedName("PublicationId")
    public long publicationId;
    @SerializedName("ThumbnailPublicationPageId")
    public long thumbnailPublicationPageId;
    @SerializedName("PublicationName")
    public String publicationName;
    @SerializedName("PublicationType")
    public String publicationType;
    @SerializedName("PublicationTitleFormat")
    public String publicationTitleFormat;
    @SerializedName("Priority")
    public int priority;

    @Override
    public String toString() {
      return "Publication{" +
              "publicationId=" + publicationId +
              ", thumbnailPublicationPageId=" + thumbnailPublicationPageId +
              ", publicationName='" + publicationName + '\'' +
              ", publicationType='" + publicationType + '\'' +
              ", publicationTitleFormat='" + publicationTitleFormat + '\'' +
              ", priority=" + priority +
              '}';
    }
  }
}
