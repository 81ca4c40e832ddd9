/*
 * Holds one content package row. Once __setDaoSession attaches it to a DAO session, it can delete,
 * update or refresh itself and can load its publications lazily. The session and DAO fields are
 * transient, and the publications list is cached after its first query until resetPublications
 * clears it. isDailyContentPackage and isExpired derive status from the format string and the
 * expiration date, and equality and hashing depend only on ContentPackageID.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * A content package: one edition (e.g. a daily newspaper) with its publications (main
 * publication and supplements). Two packages are equal when their ContentPackageID is the same.
 */
public class ContentPackage {

    /**
     * Value of ContentPackageFormat for a daily edition.
     */
    public static final String CONTENT_PACKAGE_FORMAT_DAILY = "Daily";

    /**
     * Primary key and the only input to equals and hashCode; getPublications also queries by it.
     */
    private long ContentPackageID;
    private String ContentPackageName;
    private String ContentPackageFormat;
    /**
     * Boxed, so a package may carry no title id at all.
     */
    private Integer PublicationTitleID;
    private Date ContentPackagePublicationDate;
    private Date ContentPackageExpirationDate;
    private String ContentPackageiTunesID;
    private String ContentPackagePrice;
    /**
     * Primitive ints, so an unset thumbnail page id reads as 0, not null.
     */
    private int ThumbnailPublicationPageID;
    private int ThumbnailSupplementPublicationPageID;
    /**
     * Boxed Boolean, so null is a third state besides true and false; code that unboxes it must
     * handle null.
     */
    private Boolean ContentPackageDownloaded;
    private String DownloadToken;
    private String ContentPackageStatus;
    private String Quality;
    private Date ContentPackageDownloadDate;
    private String UpdateTime;
    private String State;
    private String PaymentMethod;
    /**
     * Read and written through getOrderId and setOrderId, whose spelling differs from the field's.
     */
    private int OrderID;

    /**
     * Transient keeps the session and DAO out of serialized copies of the entity, so such copies
     * come back detached until __setDaoSession runs again.
     */
    private transient DaoSession daoSession;
    private transient ContentPackageDao myDao;
    /**
     * Null until first read and after resetPublications; once loaded it stays cached until reset.
     */
    private List<ContentPackagePublication> publications;

    /**
     * Leaves every field at its default and the entity detached.
     */
    public ContentPackage() {
    }

    public ContentPackage(long ContentPackageID) {
        this.ContentPackageID = ContentPackageID;
    }

    /**
     * PaymentMethod and OrderID are not part of this constructor; they are set with their setters.
     */
    public ContentPackage(long ContentPackageID, String ContentPackageName, String ContentPackageFormat, Integer PublicationTitleID, Date ContentPackagePublicationDate, Date ContentPackageExpirationDate, String ContentPackageiTunesID, String ContentPackagePrice, int ThumbnailPublicationPageID, int ThumbnailSupplementPublicationPageID, Boolean ContentPackageDownloaded, String DownloadToken, String ContentPackageStatus, String Quality, Date ContentPackageDownloadDate, String UpdateTime, String State) {
        this.ContentPackageID = ContentPackageID;
        this.ContentPackageName = ContentPackageName;
        this.ContentPackageFormat = ContentPackageFormat;
        this.PublicationTitleID = PublicationTitleID;
        this.ContentPackagePublicationDate = ContentPackagePublicationDate;
        this.ContentPackageExpirationDate = ContentPackageExpirationDate;
        this.ContentPackageiTunesID = ContentPackageiTunesID;
        this.ContentPackagePrice = ContentPackagePrice;
        this.ThumbnailPublicationPageID = ThumbnailPublicationPageID;
        this.ThumbnailSupplementPublicationPageID = ThumbnailSupplementPublicationPageID;
        this.ContentPackageDownloaded = ContentPackageDownloaded;
        this.DownloadToken = DownloadToken;
        this.ContentPackageStatus = ContentPackageStatus;
        this.Quality = Quality;
        this.ContentPackageDownloadDate = ContentPackageDownloadDate;
        this.UpdateTime = UpdateTime;
        this.State = State;
    }

    /** Attaches this entity to a DAO session, or detaches it when null. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the session here, so delete, update, refresh and the first
        // getPublications all depend on this one call. Passing null makes them throw DaoException,
        // except getPublications when its list is already cached.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContentPackageDao() : null;
    }

    public long getContentPackageID() {
        return this.ContentPackageID;
    }

    public void setContentPackageID(long ContentPackageID) {
        this.ContentPackageID = ContentPackageID;
    }

    public String getContentPackageName() {
        return this.ContentPackageName;
    }

    public void setContentPackageName(String ContentPackageName) {
        this.ContentPackageName = ContentPackageName;
    }

    public String getContentPackageFormat() {
        return this.ContentPackageFormat;
    }

    public void setContentPackageFormat(String ContentPackageFormat) {
        this.ContentPackageFormat = ContentPackageFormat;
    }

    public Integer getPublicationTitleID() {
        return this.PublicationTitleID;
    }

    public void setPublicationTitleID(Integer PublicationTitleID) {
        this.PublicationTitleID = PublicationTitleID;
    }

    public Date getContentPackagePublicationDate() {
        return this.ContentPackagePublicationDate;
    }

    public void setContentPackagePublicationDate(Date ContentPackagePublicationDate) {
        this.ContentPackagePublicationDate = ContentPackagePublicationDate;
    }

    public Date getContentPackageExpirationDate() {
        return this.ContentPackageExpirationDate;
    }

    public void setContentPackageExpirationDate(Date ContentPackageExpirationDate) {
        this.ContentPackageExpirationDate = ContentPackageExpirationDate;
    }

    public String getContentPackageiTunesID() {
        return this.ContentPackageiTunesID;
    }

    public void setContentPackageiTunesID(String ContentPackageiTunesID) {
        this.ContentPackageiTunesID = ContentPackageiTunesID;
    }

    public String getContentPackagePrice() {
        return this.ContentPackagePrice;
    }

    public void setContentPackagePrice(String ContentPackagePrice) {
        this.ContentPackagePrice = ContentPackagePrice;
    }

    public int getThumbnailPublicationPageID() {
        return this.ThumbnailPublicationPageID;
    }

    public void setThumbnailPublicationPageID(int ThumbnailPublicationPageID) {
        this.ThumbnailPublicationPageID = ThumbnailPublicationPageID;
    }

    public int getThumbnailSupplementPublicationPageID() {
        return this.ThumbnailSupplementPublicationPageID;
    }

    public void setThumbnailSupplementPublicationPageID(int ThumbnailSupplementPublicationPageID) {
        this.ThumbnailSupplementPublicationPageID = ThumbnailSupplementPublicationPageID;
    }

    public Boolean getContentPackageDownloaded() {
        return this.ContentPackageDownloaded;
    }

    public void setContentPackageDownloaded(Boolean ContentPackageDownloaded) {
        this.ContentPackageDownloaded = ContentPackageDownloaded;
    }

    public String getDownloadToken() {
        return this.DownloadToken;
    }

    public void setDownloadToken(String DownloadToken) {
        this.DownloadToken = DownloadToken;
    }

    public String getContentPackageStatus() {
        return this.ContentPackageStatus;
    }

    public void setContentPackageStatus(String ContentPackageStatus) {
        this.ContentPackageStatus = ContentPackageStatus;
    }

    public String getQuality() {
        return this.Quality;
    }

    public void setQuality(String Quality) {
        this.Quality = Quality;
    }

    public Date getContentPackageDownloadDate() {
        return this.ContentPackageDownloadDate;
    }

    public void setContentPackageDownloadDate(Date ContentPackageDownloadDate) {
        this.ContentPackageDownloadDate = ContentPackageDownloadDate;
    }

    public String getUpdateTime() {
        return this.UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public String getState() {
        return this.State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getPaymentMethod() {
        return this.PaymentMethod;
    }

    public void setPaymentMethod(String PaymentMethod) {
        this.PaymentMethod = PaymentMethod;
    }

    public int getOrderId() {
        return this.OrderID;
    }

    public void setOrderId(int OrderID) {
        this.OrderID = OrderID;
    }

    /** True when the package is of the daily format. */
    public boolean isDailyContentPackage() {
        // The constant comes first, so a null format gives false instead of a
        // NullPointerException. The match is case-sensitive: "daily" does not count as daily.
        return CONTENT_PACKAGE_FORMAT_DAILY.equals(ContentPackageFormat);
    }

    /** True when an expiration date is set and lies in the past. */
    public boolean isExpired() {
        // Compared with the current time on every call, so the result can change over time. A null
        // date never expires, and a date equal to now is not yet expired.
        return ContentPackageExpirationDate != null && ContentPackageExpirationDate.before(new Date());
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public synchronized List<ContentPackagePublication> getPublications() {
        // Checked inside the synchronized method, so two threads cannot both run the query and
        // overwrite each other's list.
        if (publications == null) {
            // Only a missing list needs the session; a list loaded earlier is returned even after
            // the entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query result is stored and handed out as the same list, so every caller shares
            // it and a change made through one reference shows in the cache.
            publications = daoSession.getContentPackagePublicationDao()._queryContentPackage_Publications(ContentPackageID);
        }
        return publications;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPublications() {
        // Synchronized with the getter so a reset cannot interleave with a load; the next
        // getPublications then needs an attached session again.
        publications = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Checks myDao rather than daoSession; both are set together only by __setDaoSession.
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
    public boolean equals(Object o) {
        // Only the ids are compared, so a changed or reloaded instance still equals the stored
        // one.
        return o instanceof ContentPackage && ((ContentPackage) o).ContentPackageID == this.ContentPackageID;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode, consistent with equals, which looks at ContentPackageID
        // alone.
        return (int) (ContentPackageID ^ (ContentPackageID >>> 32));
    }
}
