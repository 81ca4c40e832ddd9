/*
 * Holds one piece of content placed on a publication page: its ContentID, its position in the
 * page's content order, and an optional rectangle given by StartX, StartY, Width and Height.
 * PublicationPage.getPagecontent loads these by PublicationPageID and sorts them by Order. The
 * type has no session or DAO fields, so it neither loads relations nor saves itself. Equality
 * compares ContentID alone.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

/**
 * Class that represents a publication page content.
 */
public class PublicationPageContent {

    private long PublicationPageContentID;
    private int ContentID;
    /**
     * Sort key for PublicationPage.getPagecontent, ascending.
     */
    private int Order;
    private int PublicationID;
    /**
     * StartX, StartY, Width and Height are boxed and may be null; unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer StartX;
    private Integer StartY;
    private Integer Width;
    private Integer Height;
    /**
     * Links this row to the PublicationPage whose ID getPagecontent queries with.
     */
    private long PublicationPageID;

    public PublicationPageContent() {

    }

    public PublicationPageContent(long PublicationPageContentID) {
        this.PublicationPageContentID = PublicationPageContentID;
    }

    /**
     * Order is the last parameter even though it is the third field, so positional callers must
     * pass it at the end.
     */
    public PublicationPageContent(long PublicationPageContentID, int ContentID, int PublicationID, Integer StartX, Integer StartY, Integer Width, Integer Height, long PublicationPageID, int Order) {
        this.PublicationPageContentID = PublicationPageContentID;
        this.ContentID = ContentID;
        this.Order = Order;
        this.PublicationID = PublicationID;
        this.StartX = StartX;
        this.StartY = StartY;
        this.Width = Width;
        this.Height = Height;
        this.PublicationPageID = PublicationPageID;
    }

    public long getPublicationPageContentID() {
        return this.PublicationPageContentID;
    }

    public void setPublicationPageContentID(long PublicationPageContentID) {
        this.PublicationPageContentID = PublicationPageContentID;
    }

    public int getContentID() {
        return this.ContentID;
    }

    public void setContentID(int ContentID) {
        this.ContentID = ContentID;
    }

    public int getOrder() {
        return this.Order;
    }

    public void setOrder(int Order) {
        this.Order = Order;
    }

    public int getPublicationID() {
        return this.PublicationID;
    }

    public void setPublicationID(int PublicationID) {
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

    public long getPublicationPageID() {
        return this.PublicationPageID;
    }

    public void setPublicationPageID(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

    @Override
    public boolean equals(Object o) {
        // Two rows with the same ContentID are equal even on different pages or with different
        // Order and rectangle values.
        return o != null && o instanceof PublicationPageContent && ((PublicationPageContent) o).ContentID == this.ContentID;
    }
}
