/*
 * Immutable, Parcelable record of one downloaded publication: its content package and publication
 * ids, a publication date, a thumbnail path and a download token. It can be built with all five
 * values or with just the two ids, in which case the date is the creation time. Writing to a
 * Parcel and the Parcel constructor move the fields in one fixed order, and equality and hashing
 * cover all five fields.
 */
package com.ixtazo.minolix_sdk.exposed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

public final class DownloadedPublication implements Parcelable {

    private final int contentPackageId;
    private final int publicationId;
    private final Date publicationDate;
    private final String thumbnailPath;
    private final String downloadToken;

    public DownloadedPublication(final int contentPackageId, final int publicationId, final Date publicationDate, final String thumbnailPath, final String downloadToken) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.publicationDate = publicationDate;
        this.thumbnailPath = thumbnailPath;
        this.downloadToken = downloadToken;
    }

    /**
     * Fills the optional fields with the current time and empty strings instead of null.
     */
    public DownloadedPublication(final int contentPackageId, final int publicationId) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        // Captures the moment of construction, so two instances built from the same ids a
        // millisecond apart are not equal.
        this.publicationDate = new Date();
        this.thumbnailPath = "";
        this.downloadToken = "";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (two ints, a long, two
     * strings); reordering either side would assign values to the wrong fields.
     */
    protected DownloadedPublication(final Parcel in)
    {
        contentPackageId = in.readInt();
        publicationId = in.readInt();
        // The date travels as epoch milliseconds, and Date.equals compares those milliseconds, so
        // a round trip through a Parcel yields an equal object.
        publicationDate = new Date(in.readLong());
        thumbnailPath = in.readString();
        downloadToken = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(contentPackageId);
        dest.writeInt(publicationId);
        dest.writeLong(publicationDate.getTime());
        dest.writeString(thumbnailPath);
        dest.writeString(downloadToken);
    }

    @Override
    public int describeContents()
    {
        // Only ints, a long and strings are written and no file descriptors, so no content flags
        // are reported.
        return 0;
    }

    /**
     * Used by Android to recreate instances from a Parcel; newArray supplies typed arrays when a
     * Parcelable array is read.
     */
    public static final Creator<DownloadedPublication> CREATOR = new Creator<DownloadedPublication>() {
        @Override
        public DownloadedPublication createFromParcel(final Parcel in) {
            return new DownloadedPublication(in);
        }

        @Override
        public DownloadedPublication[] newArray(final int size) {
            return new DownloadedPublication[size];
        }
    };

    public int getContentPackageId() {
        return contentPackageId;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getDownloadToken() {
        return downloadToken;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DownloadedPublication that = (DownloadedPublication) o;
        // The date and string fields are compared null-tolerantly.
        return contentPackageId == that.contentPackageId
                && publicationId == that.publicationId
                && Objects.equals(publicationDate, that.publicationDate)
                && Objects.equals(thumbnailPath, that.thumbnailPath)
                && Objects.equals(downloadToken, that.downloadToken);

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hash(contentPackageId, publicationId, publicationDate, thumbnailPath, downloadToken);
    }

    @Override
    public String toString() {
        return "PublicationInfo{"
                + "contentPackageId=" + contentPackageId
                + ", publicationId=" + publicationId
                + ", publicationDate=" + publicationDate
                + ", thumbnailPath=" + thumbnailPath
                + ", downloadToken=" + downloadToken
                + '}';
    }
}
