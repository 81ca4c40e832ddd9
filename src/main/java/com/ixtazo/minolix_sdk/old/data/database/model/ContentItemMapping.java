/*
 * Plain row object for one link between two content items of a publication. The boxed Id can be
 * null, while the three link columns are primitives that default to 0.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

/**
 * Links a page content item (PublicationPageContentItemID) to a related content item
 * (ContentItemID) of the same publication.
 */
public class ContentItemMapping {

    /**
     * Boxed, so it can be null, unlike the three link columns.
     */
    private Long Id;
    private long ContentItemID;
    private long PublicationPageContentItemID;
    private long PublicationID;

    /**
     * Leaves Id null and all three link ids at 0 until they are set.
     */
    public ContentItemMapping() {
    }

    public ContentItemMapping(Long Id) {
        this.Id = Id;
    }

    public ContentItemMapping(Long Id, long ContentItemID, long PublicationPageContentItemID, long PublicationID) {
        this.Id = Id;
        this.ContentItemID = ContentItemID;
        this.PublicationPageContentItemID = PublicationPageContentItemID;
        this.PublicationID = PublicationID;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public long getContentItemID() {
        return this.ContentItemID;
    }

    public void setContentItemID(long ContentItemID) {
        this.ContentItemID = ContentItemID;
    }

    public long getPublicationPageContentItemID() {
        return this.PublicationPageContentItemID;
    }

    public void setPublicationPageContentItemID(long PublicationPageContentItemID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
    }

    public long getPublicationID() {
        return this.PublicationID;
    }

    public void setPublicationID(long PublicationID) {
        this.PublicationID = PublicationID;
    }
}
