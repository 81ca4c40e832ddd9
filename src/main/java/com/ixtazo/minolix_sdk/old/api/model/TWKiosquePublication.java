/*
 * Holds one publication from a kiosque listing as immutable public fields, together with the id of
 * the content package it belongs to. It is built either field by field or from a Publication
 * parsed out of TWKiosquePublicationsRemoteObject. In that second case the package id comes from
 * the enclosing KiosquePublication, because the parsed publication does not carry one.
 * asContentPackage turns the entry into a database ContentPackage.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

import java.util.Date;

public class TWKiosquePublication {
    public final long contentPackageId;
    public final long publicationId;
    public final long thumbnailPublicationPageId;
    public final String publicationName;
    public final String publicationType;
    public final String publicationTitleFormat;
    public final int priority;

    public TWKiosquePublication(long contentPackageId, long publicationId, long thumbnailPublicationPageId,
            String publicationName, String publicationType, String publicationTitleFormat, int priority) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.thumbnailPublicationPageId = thumbnailPublicationPageId;
        this.publicationName = publicationName;
        this.publicationType = publicationType;
        this.publicationTitleFormat = publicationTitleFormat;
        this.priority = priority;
    }

    /**
     * Copies every field of the parsed publication and takes the package id as a separate
     * argument. A null publication throws NullPointerException.
     */
    public TWKiosquePublication(long contentPackageId, TWKiosquePublicationsRemoteObject.Publication publication) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publication.publicationId;
        this.thumbnailPublicationPageId = publication.thumbnailPublicationPageId;
        this.publicationName = publication.publicationName;
        this.publicationType = publication.publicationType;
        this.publicationTitleFormat = publication.publicationTitleFormat;
        this.priority = publication.priority;
    }

    @Override
    public String toString() {
        return "Publication{" +
                "contentPackageId=" + contentPackageId +
                ", publicationId=" + publicationId +
                ", thumbnailPublicationPageId=" + thumbnailPublicationPageId +
                ", publicationName='" + publicationName + '\'' +
                ", publicationType='" + publicationType + '\'' +
                ", publicationTitleFormat='" + publicationTitleFormat + '\'' +
                ", priority=" + priority +
                '}';
    }

    /**
     * Builds a new ContentPackage from the id, title format, name and thumbnail page;
     * publicationId, publicationType and priority are not carried over. The publication date is
     * the moment of the call, so two calls give different dates.
     */
    public ContentPackage asContentPackage() {
        ContentPackage cp = new ContentPackage();
        cp.setContentPackageID(contentPackageId);
        cp.setContentPackagePublicationDate(new Date());
        cp.setContentPackageFormat(publicationTitleFormat);
        cp.setContentPackageName(publicationName);
        // The cast keeps only the low 32 bits, so a page id of 2147483648 becomes -2147483648.
        cp.setThumbnailPublicationPageID((int) thumbnailPublicationPageId);
        return cp;
    }
}
