/*
 * Holds one publication row and links it to its ContentPackage and to its pages, both fetched
 * lazily through an attached DaoSession. __setDaoSession must be called before getContentPackage,
 * getPages, delete, update or refresh, or they throw DaoException. The loaded package is cached
 * with the key it was loaded for, and the page list is cached until resetPages clears it. Equality
 * and hashing use only PublicationID and ContentPackageID, so two instances for the same row
 * compare equal whatever their other fields hold.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

import de.greenrobot.dao.DaoException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Class that represents a publication.
 */
public class ContentPackagePublication {

    /**
     * Value of publicationType for the main publication.
     */
    public static final String PUBLICATION_TYPE_MAIN = "Main";

    /**
     * Key that getPages passes to the page query, and one of the two fields used by equals and
     * hashCode.
     */
    private long PublicationID;
    private String PublicationName;
    private int PublicationThumbnail;
    private int PublicationPosition;
    private String PublicationType;
    private String PublicationTitleFormat;
    private boolean TextAvailable;
    private boolean ImagesAvailable;
    private boolean Optional;
    private int NumberOfPages;
    private String Timestamp;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean Downloaded; // Is the content already downloaded
    private boolean Read; // Is the content read
    private long ContentPackageID;
    /**
     * Expected as text in the pattern yyyy-MM-dd'T'HH:mm:ss, which hasValidShelfDate parses.
     */
    private String ShelfDate;
    /**
     * Read through getLastPage, which turns values below 1 into 0.
     */
    private int LastPage;

    /**
     * Not part of the full constructor, so it stays null until setPublicationDate is called.
     */
    private String publicationDate;
    private ContentPackage contentPackage;
    /**
     * ContentPackageID value that contentPackage was last loaded or set for; null means it has not
     * been resolved yet.
     */
    private Long contentPackage__resolvedKey;
    /**
     * Transient, like myDao, so a serialized copy comes back detached and needs __setDaoSession
     * again before it can load relations.
     */
    private transient DaoSession daoSession;
    private transient ContentPackagePublicationDao myDao;
    /**
     * Null means not loaded yet; getPages fills it and resetPages clears it.
     */
    private List<PublicationPage> pages;

    public ContentPackagePublication() {
    }

    public ContentPackagePublication(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    /**
     * Copies every column value but attaches no session and leaves publicationDate null, so
     * relation getters throw until __setDaoSession is called.
     */
    public ContentPackagePublication(long PublicationID, String PublicationName, int PublicationThumbnail, int PublicationPosition, String PublicationType, String PublicationTitleFormat, boolean TextAvailable, boolean ImagesAvailable, boolean Optional, int NumberOfPages, String Timestamp, Boolean Downloaded, boolean Read, long ContentPackageID, String ShelfDate, int LastPage) {
        this.PublicationID = PublicationID;
        this.PublicationName = PublicationName;
        this.PublicationThumbnail = PublicationThumbnail;
        this.PublicationPosition = PublicationPosition;
        this.PublicationType = PublicationType;
        this.PublicationTitleFormat = PublicationTitleFormat;
        this.TextAvailable = TextAvailable;
        this.ImagesAvailable = ImagesAvailable;
        this.Optional = Optional;
        this.NumberOfPages = NumberOfPages;
        this.Timestamp = Timestamp;
        this.Downloaded = Downloaded;
        this.Read = Read;
        this.ContentPackageID = ContentPackageID;
        this.ShelfDate = ShelfDate;
        this.LastPage = LastPage;
    }

    /** Attaches this entity to a DAO session, or detaches it when null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, so passing null also makes delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getContentPackagePublicationDao() : null;
    }

    /**
     * Protected so a subclass can pass the same session on to a copy, as the non-expired shelf
     * subclass does.
     */
    protected DaoSession __getDaoSession() {
        return daoSession;
    }

    public long getPublicationID() {
        return this.PublicationID;
    }

    public void setPublicationID(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    public String getPublicationName() {
        return this.PublicationName;
    }

    public void setPublicationName(String PublicationName) {
        this.PublicationName = PublicationName;
    }

    public int getPublicationThumbnail() {
        return this.PublicationThumbnail;
    }

    public void setPublicationThumbnail(int PublicationThumbnail) {
        this.PublicationThumbnail = PublicationThumbnail;
    }

    public int getPublicationPosition() {
        return this.PublicationPosition;
    }

    public void setPublicationPosition(int PublicationPosition) {
        this.PublicationPosition = PublicationPosition;
    }

    public String getPublicationType() {
        return this.PublicationType;
    }

    public boolean isMain() {
        // The constant is the receiver, so a null PublicationType gives false instead of a
        // NullPointerException; the match is case-sensitive, so "main" also gives false.
        return PUBLICATION_TYPE_MAIN.equals(PublicationType);
    }

    public void setPublicationType(String PublicationType) {
        this.PublicationType = PublicationType;
    }

    public String getPublicationTitleFormat() {
        return this.PublicationTitleFormat;
    }

    public void setPublicationTitleFormat(String PublicationTitleFormat) {
        this.PublicationTitleFormat = PublicationTitleFormat;
    }

    public boolean getTextAvailable() {
        return this.TextAvailable;
    }

    public void setTextAvailable(boolean TextAvailable) {
        this.TextAvailable = TextAvailable;
    }

    public boolean getImagesAvailable() {
        return this.ImagesAvailable;
    }

    public void setImagesAvailable(boolean ImagesAvailable) {
        this.ImagesAvailable = ImagesAvailable;
    }

    public boolean getOptional() {
        return this.Optional;
    }

    public void setOptional(boolean Optional) {
        this.Optional = Optional;
    }

    public int getNumberOfPages() {
        return this.NumberOfPages;
    }

    public void setNumberOfPages(int NumberOfPages) {
        this.NumberOfPages = NumberOfPages;
    }

    public String getTimestamp() {
        return this.Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public Boolean getDownloaded() {
        return this.Downloaded;
    }

    public void setDownloaded(Boolean Downloaded) {
        this.Downloaded = Downloaded;
    }

    public boolean getRead() {
        return this.Read;
    }

    public void setRead(boolean Read) {
        this.Read = Read;
    }

    public int getLastPage() {
        // Clamps values that are 0 or below to 0: a stored -3 reads as 0, and a stored 5 reads as
        // 5.
        if (this.LastPage > 0) {
            return this.LastPage;
        } else {
            return 0;
        }
    }

    public void setLastPage(int LastPage) {
        this.LastPage = LastPage;
    }

    public long getContentPackageID() {
        return this.ContentPackageID;
    }

    public void setContentPackageID(long ContentPackageID) {
        this.ContentPackageID = ContentPackageID;
    }

    /**
     * True only when ShelfDate is non-null, parses and lies strictly after the current time;
     * "2000-01-01T00:00:00" gives false. A new formatter is built on each call, so no formatter is
     * shared between threads.
     */
    public boolean hasValidShelfDate() {
        String shelfDate = this.getShelfDate();
        if (shelfDate != null) {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date shelfDateInDateFormat = parser.parse(shelfDate);
                if (shelfDateInDateFormat.after(new Date())) {
                    return true;
                }
            } catch (Exception e) {
                // Parse failures are printed and fall through to false, so an unparsable date
                // counts the same as a past one.
                e.printStackTrace();
            }
        }

        return false;
    }

    public String getShelfDate() {
        return this.ShelfDate;
    }

    public void setShelfDate(String ShelfDate) {
        this.ShelfDate = ShelfDate;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    /** To-one relationship, resolved on first access. */
    public ContentPackage getContentPackage() {
        // Reloads when nothing has been resolved yet or ContentPackageID changed since the last
        // load: after loading package 5, setContentPackageID(7) makes the next call load 7.
        Long __key = this.ContentPackageID;
        if (contentPackage__resolvedKey == null || !contentPackage__resolvedKey.equals(__key)) {
            // Checked only on the reload path, so a package that is already cached is still
            // returned after the entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Whatever load returns is cached under this key, so later calls with the same ID make
            // no further query.
            contentPackage = daoSession.getContentPackageDao().load(__key);
            contentPackage__resolvedKey = __key;
        }
        return contentPackage;
    }

    public void setContentPackage(ContentPackage contentPackage) {
        // A null package is rejected because ContentPackageID is a primitive long and cannot
        // record "no package".
        if (contentPackage == null) {
            throw new DaoException("To-one property 'ContentPackageID' has not-null constraint; cannot set to-one to null");
        }
        this.contentPackage = contentPackage;
        ContentPackageID = contentPackage.getContentPackageID();
        // Marks the new package as resolved, so the next getContentPackage returns it without a
        // query.
        contentPackage__resolvedKey = ContentPackageID;
    }

    /** To-many relationship, resolved on first access (and after reset), sorted by page number. */
    public synchronized List<PublicationPage> getPages() {
        if (pages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries the pages by this publication's PublicationID through the session's page
            // DAO.
            List<PublicationPage> pagesNew = daoSession.getPublicationPageDao()._queryContentPackagePublication_Pages(PublicationID);
            // The list is cached and then sorted in place; because the method is synchronized,
            // other callers never see it unsorted.
            pages = pagesNew;
            Collections.sort(pagesNew, new Comparator<PublicationPage>() {
                @Override
                public int compare(PublicationPage p1, PublicationPage p2) {
                    // Ascending by page number, so pages 3, 1, 2 become 1, 2, 3; Collections.sort
                    // is stable, so equal numbers keep their query order.
                    if (p1.getPageNumber() < p2.getPageNumber()) {
                        return -1;
                    } else if (p1.getPageNumber() > p2.getPageNumber()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        // Returns the cached list itself, so changes a caller makes to it stay in the cache until
        // resetPages.
        return pages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPages() {
        pages = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Like update and refresh, fails with DaoException when no session is attached, instead of
        // touching the database.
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
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses instanceof, so a subclass instance equals a base instance that has the same two
        // IDs.
        if (!(obj instanceof ContentPackagePublication)) return false;

        ContentPackagePublication that = (ContentPackagePublication) obj;

        // Publication 10 in package 1 and publication 10 in package 2 are not equal; names, flags
        // and dates are ignored.
        if (PublicationID != that.PublicationID) return false;
        if (ContentPackageID != that.ContentPackageID) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int the same way Long.hashCode does and combines the two with
        // 31, using the same fields as equals.
        int result = (int) (PublicationID ^ (PublicationID >>> 32));
        result = 31 * result + (int) (ContentPackageID ^ (ContentPackageID >>> 32));
        return result;
    }
}
