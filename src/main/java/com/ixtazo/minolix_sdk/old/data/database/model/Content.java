/*
 * Plain holder for one content row: a long id, a category string and the owning publication id. It
 * has getters and setters and no session or relations.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

/**
 * An article (content) of a publication. Its page areas are PublicationPageContent rows and its
 * texts and images are ContentItem rows, all joined on ContentID.
 */
public class Content {

    private long ContentID;
    private String Category;
    /**
     * Kept as an int here, while ContentID is a long.
     */
    private int PublicationID;

    /**
     * The empty constructor leaves ContentID at 0, Category null and PublicationID at 0 until the
     * setters run.
     */
    public Content() {
    }

    public Content(long ContentID) {
        this.ContentID = ContentID;
    }

    public Content(long ContentID, String Category, int PublicationID) {
        this.ContentID = ContentID;
        this.Category = Category;
        this.PublicationID = PublicationID;
    }

    public long getContentID() {
        return this.ContentID;
    }

    public void setContentID(long ContentID) {
        this.ContentID = ContentID;
    }

    public String getCategory() {
        return this.Category;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public int getPublicationID() {
        return this.PublicationID;
    }

    public void setPublicationID(int PublicationID) {
        this.PublicationID = PublicationID;
    }
}
