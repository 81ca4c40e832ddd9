/*
 * Copies a ContentPackagePublication into a subclass that carries one extra boolean, which records
 * whether the copy came from a non-expired shelf publication object. The copy constructor copies
 * the stored column values and the DAO session, so the copy can load its own relations. LastPage
 * and publicationDate are not copied and keep their defaults, 0 and null. Because equals comes
 * from the base class, a copy equals its source.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

/**
 * A {@link ContentPackagePublication} with an extra flag telling whether it was
 * generated from a non-expired shelf publication object.
 */
public class ContentPackagePublicationExtendedForNonExpiredShelf extends ContentPackagePublication {

    private static final String TAG = "ContentPackagePublicationExtendedForNonExpiredShelf";

    /**
     * False after either constructor until the setter is called.
     */
    private boolean isGeneratedFromNonExpiredShelfPublicationObject;

    /**
     * Copies values through the setters, because the fields belong to the superclass and are
     * private; its cached package and pages are not carried over, so the copy queries again on
     * first access.
     */
    public ContentPackagePublicationExtendedForNonExpiredShelf(ContentPackagePublication contentPackagePublication) {
        setPublicationID(contentPackagePublication.getPublicationID());
        setPublicationName(contentPackagePublication.getPublicationName());
        setPublicationThumbnail(contentPackagePublication.getPublicationThumbnail());
        setPublicationPosition(contentPackagePublication.getPublicationPosition());
        setPublicationType(contentPackagePublication.getPublicationType());
        setPublicationTitleFormat(contentPackagePublication.getPublicationTitleFormat());
        setTextAvailable(contentPackagePublication.getTextAvailable());
        setImagesAvailable(contentPackagePublication.getImagesAvailable());
        setOptional(contentPackagePublication.getOptional());
        setNumberOfPages(contentPackagePublication.getNumberOfPages());
        setTimestamp(contentPackagePublication.getTimestamp());
        setDownloaded(contentPackagePublication.getDownloaded());
        setRead(contentPackagePublication.getRead());
        setContentPackageID(contentPackagePublication.getContentPackageID());
        setShelfDate(contentPackagePublication.getShelfDate());
        // Takes the source's session through the protected accessor; a detached source gives a
        // detached copy.
        __setDaoSession(contentPackagePublication.__getDaoSession());
    }

    public ContentPackagePublicationExtendedForNonExpiredShelf() {
        super();
    }

    public boolean isGeneratedFromNonExpiredShelfPublicationObject() {
        return isGeneratedFromNonExpiredShelfPublicationObject;
    }

    public void setGeneratedFromNonExpiredShelfPublicationObject(boolean generatedFromNonExpiredShelfPublicationObject) {
        isGeneratedFromNonExpiredShelfPublicationObject = generatedFromNonExpiredShelfPublicationObject;
    }
}
