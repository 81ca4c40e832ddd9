/*
 * Holds one page of a publication, tied to its owner by PublicationID, with two child lists
 * fetched lazily by PublicationPageID: content rows sorted by Order, and content items kept in
 * query order. __setDaoSession must be called first, or the list getters and delete, update and
 * refresh throw DaoException. Each list stays cached until its reset method sets it back to null,
 * and the next get then queries again. ContentPackagePublication.getPages sorts these pages by
 * PageNumber.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

import de.greenrobot.dao.DaoException;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Has no equals or hashCode override, so two instances loaded for the same row compare by
 * identity.
 */
public class PublicationPage {

    private long PublicationPageID;
    /**
     * Sort key that ContentPackagePublication.getPages uses to order pages.
     */
    private int PageNumber;
    private String PageLabel;
    private String PagePositionType;
    private String ExternalPageReference;
    private String PageCategory;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean PDFDownloaded;
    private String Template;
    private String Timestamp;
    /**
     * Links the page to its owning ContentPackagePublication.
     */
    private long PublicationID;

    /**
     * Transient, like myDao, so a deserialized page must be attached again before it can load its
     * lists.
     */
    private transient DaoSession daoSession;
    private transient PublicationPageDao myDao;
    /**
     * Null means not loaded yet, and the same holds for pageContentItems; an empty list means it
     * was loaded and had no rows.
     */
    private List<PublicationPageContent> pagecontent;
    private List<PublicationPageContentItem> pageContentItems;

    public PublicationPage() {
    }

    public PublicationPage(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

    /**
     * Sets column values only; no session is attached, and neither list is loaded.
     */
    public PublicationPage(long PublicationPageID, int PageNumber, String PageLabel, String PagePositionType, String ExternalPageReference, String PageCategory, Boolean PDFDownloaded, String Template, String Timestamp, long PublicationID) {
        this.PublicationPageID = PublicationPageID;
        this.PageNumber = PageNumber;
        this.PageLabel = PageLabel;
        this.PagePositionType = PagePositionType;
        this.ExternalPageReference = ExternalPageReference;
        this.PageCategory = PageCategory;
        this.PDFDownloaded = PDFDownloaded;
        this.Template = Template;
        this.Timestamp = Timestamp;
        this.PublicationID = PublicationID;
    }

    /** Attaches this entity to a DAO session, or detaches it when null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Detaching with null also clears myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getPublicationPageDao() : null;
    }

    public long getPublicationPageID() {
        return this.PublicationPageID;
    }

    public void setPublicationPageID(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

    public int getPageNumber() {
        return this.PageNumber;
    }

    public void setPageNumber(int PageNumber) {
        this.PageNumber = PageNumber;
    }

    public String getPageLabel() {
        return this.PageLabel;
    }

    public void setPageLabel(String PageLabel) {
        this.PageLabel = PageLabel;
    }

    public String getPagePositionType() {
        return this.PagePositionType;
    }

    public void setPagePositionType(String PagePositionType) {
        this.PagePositionType = PagePositionType;
    }

    public String getExternalPageReference() {
        return this.ExternalPageReference;
    }

    public void setExternalPageReference(String ExternalPageReference) {
        this.ExternalPageReference = ExternalPageReference;
    }

    public String getPageCategory() {
        return this.PageCategory;
    }

    public void setPageCategory(String PageCategory) {
        this.PageCategory = PageCategory;
    }

    public Boolean getPDFDownloaded() {
        return this.PDFDownloaded;
    }

    public void setPDFDownloaded(Boolean PDFDownloaded) {
        this.PDFDownloaded = PDFDownloaded;
    }

    public String getTemplate() {
        return this.Template;
    }

    public void setTemplate(String Template) {
        this.Template = Template;
    }

    public String getTimestamp() {
        return this.Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public long getPublicationID() {
        return this.PublicationID;
    }

    public void setPublicationID(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    /** To-many relationship, resolved on first access (and after reset), sorted by order. */
    public synchronized List<PublicationPageContent> getPagecontent() {
        if (pagecontent == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Fetches the content rows for this page's PublicationPageID through the session's
            // content DAO.
            List<PublicationPageContent> pagecontentNew = daoSession.getPublicationPageContentDao()._queryPublicationPage_Pagecontent(PublicationPageID);
            pagecontent = pagecontentNew;

            // Sorted in place after caching, ascending by Order, so orders 2, 0, 1 become 0, 1, 2;
            // equal orders keep their query order because the sort is stable.
            Collections.sort(pagecontent, new Comparator<PublicationPageContent>() {
                @Override
                public int compare(PublicationPageContent lhs, PublicationPageContent rhs) {
                    if (lhs.getOrder() < rhs.getOrder()) {
                        return -1;
                    } else if (lhs.getOrder() > rhs.getOrder()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        // Returns the cached list itself, so changes a caller makes stay visible until
        // resetPagecontent.
        return pagecontent;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPagecontent() {
        pagecontent = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public synchronized List<PublicationPageContentItem> getPageContentItems() {
        if (pageContentItems == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Unlike getPagecontent, no sort is applied, so items come back in the order the query
            // returns them.
            pageContentItems = daoSession.getPublicationPageContentItemDao()._queryPublicationPage_PageContentItems(PublicationPageID);
        }
        return pageContentItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPageContentItems() {
        pageContentItems = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Like update and refresh, fails with DaoException when detached instead of touching the
        // database.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Shows only PageNumber and PublicationPageID.
        return "PublicationPage{" +
                "PageNumber=" + PageNumber +
                ", PublicationPageID=" + PublicationPageID +
                '}';
    }
}
