/*
 * Plain mutable holder for one enrichment: the ids of the page content item and the content it
 * belongs to, its rectangle on the page, and the content items to show. Nothing is computed here;
 * the setters fill it, and the getters hand back the same values and the same list instance.
 */
package com.ixtazo.minolix_sdk.old.ui.hybrid;

import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;

import java.util.ArrayList;

/**
 * One enrichment (an area on a publication page with the extra content items shown for it)
 */
public class TWEnrichmentObject {

    /**
     * Id of the page content item (or, for a page content enrichment, of its first content item)
     */
    private int publicationPageContentItemId;

    /**
     * Content (article) id of the page area the enrichment belongs to
     */
    private int publicationPageContentId;

    /**
     * Content items shown for the enrichment
     */
    private ArrayList<ContentItem> contentItems;

    /**
     * Left edge of the enrichment area on the page
     */
    private int startX;

    /**
     * Top edge of the enrichment area on the page
     */
    private int startY;

    /**
     * Width of the enrichment area
     */
    private int width;

    /**
     * Height of the enrichment area
     */
    private int height;

    public int getPublicationPageContentItemId() {
        return publicationPageContentItemId;
    }

    public void setPublicationPageContentItemId(int publicationPageContentItemId) {
        this.publicationPageContentItemId = publicationPageContentItemId;
    }

    public int getPublicationPageContentId() {
        return publicationPageContentId;
    }

    public void setPublicationPageContentId(int publicationPageContentId) {
        this.publicationPageContentId = publicationPageContentId;
    }

    /**
     * Returns the stored list itself, or null until setContentItems runs, so changes to the
     * returned list change this object.
     */
    public ArrayList<ContentItem> getContentItems() {
        return contentItems;
    }

    /**
     * Keeps the given list, not a copy, so later changes by the caller show through here.
     */
    public void setContentItems(ArrayList<ContentItem> contentItems) {
        this.contentItems = contentItems;
    }

    public int getStartX() {
        return startX;
    }

    /**
     * No range check: negative coordinates are stored as given.
     */
    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Zero or negative sizes are accepted without any check, as is the height.
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
