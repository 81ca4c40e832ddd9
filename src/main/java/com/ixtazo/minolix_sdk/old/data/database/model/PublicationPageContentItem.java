/*
 * Holds one content item placed on a publication page, with IDs, an optional rectangle, and a
 * Contour value. PublicationPage.getPageContentItems loads these rows with the page's
 * PublicationPageID and keeps them in query order. Every field except the two long IDs is a boxed
 * Integer that may be null. The type has no session, DAO or equals override, so instances compare
 * by identity.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

public class PublicationPageContentItem {

    /**
     * Primitive long, so it reads as 0 rather than null when never set.
     */
    private long PublicationPageContentItemID;
    /**
     * ContentID and ContentItemID are boxed and may be null; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer ContentID;
    private Integer ContentItemID;
    private Integer PublicationID;
    private Integer StartX;
    private Integer StartY;
    private Integer Width;
    private Integer Height;
    /**
     * Boxed like the rectangle fields, so a missing value is null rather than 0.
     */
    private Integer Contour;
    /**
     * Links the item to its PublicationPage; getPageContentItems passes that page's
     * PublicationPageID to its query.
     */
    private long PublicationPageID;

    public PublicationPageContentItem() {
    }

    public PublicationPageContentItem(long PublicationPageContentItemID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
    }

    /**
     * Parameters follow field order, so positional callers pass Contour just before
     * PublicationPageID.
     */
    public PublicationPageContentItem(long PublicationPageContentItemID, Integer ContentID, Integer ContentItemID, Integer PublicationID, Integer StartX, Integer StartY, Integer Width, Integer Height, Integer Contour, long PublicationPageID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
        this.ContentID = ContentID;
        this.ContentItemID = ContentItemID;
        this.PublicationID = PublicationID;
        this.StartX = StartX;
        this.StartY = StartY;
        this.Width = Width;
        this.Height = Height;
        this.Contour = Contour;
        this.PublicationPageID = PublicationPageID;
    }

    public long getPublicationPageContentItemID() {
        return this.PublicationPageContentItemID;
    }

    public void setPublicationPageContentItemID(long PublicationPageContentItemID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
    }

    /**
     * Returns the boxed value as stored, so callers that assign it to an int must first check for
     * null.
     */
    public Integer getContentID() {
        return this.ContentID;
    }

    public void setContentID(Integer ContentID) {
        this.ContentID = ContentID;
    }

    public Integer getContentItemID() {
        return this.ContentItemID;
    }

    public void setContentItemID(Integer ContentItemID) {
        this.ContentItemID = ContentItemID;
    }

    public Integer getPublicationID() {
        return this.PublicationID;
    }

    public void setPublicationID(Integer PublicationID) {
        this.PublicationID = PublicationID;
    }

    public Integer getStartX() {
        return this.StartX;
    }

    public void setStartX(Integer StartX) {
        this.StartX = StartX;
    }

    public Integer getStartY() {
        return this.StartY;
    }

    public void setStartY(Integer StartY) {
        this.StartY = StartY;
    }

    public Integer getWidth() {
        return this.Width;
    }

    public void setWidth(Integer Width) {
        this.Width = Width;
    }

    public Integer getHeight() {
        return this.Height;
    }

    public void setHeight(Integer Height) {
        this.Height = Height;
    }

    public Integer getContour() {
        return this.Contour;
    }

    public void setContour(Integer Contour) {
        this.Contour = Contour;
    }

    public long getPublicationPageID() {
        return this.PublicationPageID;
    }

    public void setPublicationPageID(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }
}
