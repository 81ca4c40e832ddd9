/*
 * Maps ContentPackage entities to and from the CONTENT_PACKAGE table of SQLite for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity's fields
 * into an insert or update statement, and the two readEntity methods turn a cursor row back into
 * fields. The Properties ordinals, the CREATE TABLE column order, the cursor offsets and the bind
 * indexes all follow one column order, so a column added or moved must change in every one of
 * these places together.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

import java.util.Date;

/**
 * DAO for table "CONTENT_PACKAGE".
 */
public class ContentPackageDao extends AbstractDao<ContentPackage, Long> {

    /**
     * Must match the table name used in the CREATE TABLE and DROP TABLE strings below.
     */
    public static final String TABLENAME = "CONTENT_PACKAGE";

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity passes that null on to each entity.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity ContentPackage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset read in readEntity, and ordinal plus one is the
         * statement index in bindValues; for example Quality has ordinal 13, is read at offset +
         * 13 and is bound at index 14.
         */
        public final static Property ContentPackageID = new Property(0, long.class, "ContentPackageID", true, "CONTENT_PACKAGE_ID");
        public final static Property ContentPackageName = new Property(1, String.class, "ContentPackageName", false, "CONTENT_PACKAGE_NAME");
        public final static Property ContentPackageFormat = new Property(2, String.class, "ContentPackageFormat", false, "CONTENT_PACKAGE_FORMAT");
        public final static Property PublicationTitleID = new Property(3, Integer.class, "PublicationTitleID", false, "PUBLICATION_TITLE_ID");
        public final static Property ContentPackagePublicationDate = new Property(4, java.util.Date.class, "ContentPackagePublicationDate", false, "CONTENT_PACKAGE_PUBLICATION_DATE");
        public final static Property ContentPackageExpirationDate = new Property(5, java.util.Date.class, "ContentPackageExpirationDate", false, "CONTENT_PACKAGE_EXPIRATION_DATE");
        public final static Property ContentPackageiTunesID = new Property(6, String.class, "ContentPackageiTunesID", false, "CONTENT_PACKAGEI_TUNES_ID");
        public final static Property ContentPackagePrice = new Property(7, String.class, "ContentPackagePrice", false, "CONTENT_PACKAGE_PRICE");
        public final static Property ThumbnailPublicationPageID = new Property(8, int.class, "ThumbnailPublicationPageID", false, "THUMBNAIL_PUBLICATION_PAGE_ID");
        public final static Property ThumbnailSupplementPublicationPageID = new Property(9, int.class, "ThumbnailSupplementPublicationPageID", false, "THUMBNAIL_SUPPLEMENT_PUBLICATION_PAGE_ID");
        public final static Property ContentPackageDownloaded = new Property(10, Boolean.class, "ContentPackageDownloaded", false, "CONTENT_PACKAGE_DOWNLOADED");
        public final static Property DownloadToken = new Property(11, String.class, "DownloadToken", false, "DOWNLOAD_TOKEN");
        public final static Property ContentPackageStatus = new Property(12, String.class, "ContentPackageStatus", false, "CONTENT_PACKAGE_STATUS");
        public final static Property Quality = new Property(13, String.class, "Quality", false, "QUALITY");
        public final static Property ContentPackageDownloadDate = new Property(14, Date.class, "ContentPackageDownloadDate", false, "CONTENT_PACKAGE_DOWNLOAD_DATE");
        public final static Property UpdateTime = new Property(15, String.class, "UpdateTime", false, "UPDATE_TIME");
        public final static Property State = new Property(16, String.class, "State", false, "STATE");
        /**
         * These last two column names are mixed case, unlike the upper-case names above, and they
         * must stay identical to the names in createTable for queries built from these properties
         * to work.
         */
        public final static Property PaymentMethod = new Property(17, String.class, "PaymentMethod", false, "PaymentMethod");
        /**
         * Declared as int.class while the OrderID column allows NULL and the entity getter returns
         * an Integer; the readers turn NULL into 0.
         */
        public final static Property OrderID = new Property(18, int.class, "OrderID", false, "OrderID");
    }


    /**
     * Entities attached through a DAO built here get no session.
     */
    public ContentPackageDao(DaoConfig config) {
        super(config);
    }

    public ContentPackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on all four indexes, so with ifNotExists false a
        // second call fails on the existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Name, format and both thumbnail page IDs are NOT NULL; the other columns accept NULL,
        // and that matches the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_PACKAGE' (" +
                "'CONTENT_PACKAGE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: ContentPackageID
                "'CONTENT_PACKAGE_NAME' TEXT NOT NULL ," + // 1: ContentPackageName
                "'CONTENT_PACKAGE_FORMAT' TEXT NOT NULL ," + // 2: ContentPackageFormat
                "'PUBLICATION_TITLE_ID' INTEGER," + // 3: PublicationTitleID
                "'CONTENT_PACKAGE_PUBLICATION_DATE' INTEGER," + // 4: ContentPackagePublicationDate
                "'CONTENT_PACKAGE_EXPIRATION_DATE' INTEGER," + // 5: ContentPackageExpirationDate
                "'CONTENT_PACKAGEI_TUNES_ID' TEXT," + // 6: ContentPackageiTunesID
                "'CONTENT_PACKAGE_PRICE' TEXT," + // 7: ContentPackagePrice
                "'THUMBNAIL_PUBLICATION_PAGE_ID' INTEGER NOT NULL ," + // 8: ThumbnailPublicationPageID
                "'THUMBNAIL_SUPPLEMENT_PUBLICATION_PAGE_ID' INTEGER NOT NULL ," + // 9: ThumbnailSupplementPublicationPageID
                "'CONTENT_PACKAGE_DOWNLOADED' INTEGER," + // 10: ContentPackageDownloaded
                "'DOWNLOAD_TOKEN' TEXT," + // 11: DownloadToken
                "'CONTENT_PACKAGE_STATUS' TEXT," + // 12: ContentPackageStatus
                "'QUALITY' TEXT," + // 13: Quality
                "'CONTENT_PACKAGE_DOWNLOAD_DATE' INTEGER," + // 14: ContentPackageDownloadDate
                "'UPDATE_TIME' TEXT," + // 15: UpdateTime
                "'STATE' TEXT," + // 16: State
                "'PaymentMethod' TEXT," + // 17: PaymentMethod
                "'OrderID' INTEGER);"); // 18: OrderID
        // Indexes only the publication date, expiration date, download token and quality columns;
        // other filters scan the whole table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_CONTENT_PACKAGE_PUBLICATION_DATE ON CONTENT_PACKAGE (CONTENT_PACKAGE_PUBLICATION_DATE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_CONTENT_PACKAGE_EXPIRATION_DATE ON CONTENT_PACKAGE (CONTENT_PACKAGE_EXPIRATION_DATE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_DOWNLOAD_TOKEN ON CONTENT_PACKAGE (DOWNLOAD_TOKEN);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_QUALITY ON CONTENT_PACKAGE (QUALITY);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops only the table; SQLite removes the four indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_PACKAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContentPackage entity) {
        // The statement is reused across entities, so stale values are cleared first; a parameter
        // left unbound after this binds as NULL, which is how each null field below reaches the
        // database.
        stmt.clearBindings();

        // Key, name and format are bound with no null check; Android's bindString throws
        // IllegalArgumentException on null, so name and format must be set before an insert or
        // update.
        stmt.bindLong(1, entity.getContentPackageID());
        stmt.bindString(2, entity.getContentPackageName());
        stmt.bindString(3, entity.getContentPackageFormat());
 
        // Nullable fields follow one pattern: bind when present, otherwise skip the bind and leave
        // NULL in that column.
        Integer PublicationTitleID = entity.getPublicationTitleID();
        if (PublicationTitleID != null) {
            stmt.bindLong(4, PublicationTitleID);
        }
 
        java.util.Date ContentPackagePublicationDate = entity.getContentPackagePublicationDate();
        if (ContentPackagePublicationDate != null) {
            // Dates are stored as epoch milliseconds from getTime(), so a Date of 1000 ms is
            // written as 1000 and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(5, ContentPackagePublicationDate.getTime());
        }
 
        java.util.Date ContentPackageExpirationDate = entity.getContentPackageExpirationDate();
        if (ContentPackageExpirationDate != null) {
            stmt.bindLong(6, ContentPackageExpirationDate.getTime());
        }
 
        String ContentPackageiTunesID = entity.getContentPackageiTunesID();
        if (ContentPackageiTunesID != null) {
            stmt.bindString(7, ContentPackageiTunesID);
        }
 
        String ContentPackagePrice = entity.getContentPackagePrice();
        if (ContentPackagePrice != null) {
            stmt.bindString(8, ContentPackagePrice);
        }
        // Both thumbnail page IDs are bound with no null check, since their columns are NOT NULL.
        stmt.bindLong(9, entity.getThumbnailPublicationPageID());
        stmt.bindLong(10, entity.getThumbnailSupplementPublicationPageID());
 
        Boolean ContentPackageDownloaded = entity.getContentPackageDownloaded();
        if (ContentPackageDownloaded != null) {
            // Booleans are stored as 1 or 0, and NULL keeps "unknown" apart from false.
            stmt.bindLong(11, ContentPackageDownloaded ? 1L: 0L);
        }
 
        String DownloadToken = entity.getDownloadToken();
        if (DownloadToken != null) {
            stmt.bindString(12, DownloadToken);
        }
 
        String ContentPackageStatus = entity.getContentPackageStatus();
        if (ContentPackageStatus != null) {
            stmt.bindString(13, ContentPackageStatus);
        }
 
        String Quality = entity.getQuality();
        if (Quality != null) {
            stmt.bindString(14, Quality);
        }
 
        Date downloadDate = entity.getContentPackageDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(15, downloadDate.getTime());
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(17, state);
        }
 
        String paymentMethod = entity.getPaymentMethod();
        if (paymentMethod != null) {
            stmt.bindString(18, paymentMethod);
        }
 
        // After a read, a NULL OrderID comes back as 0, so writing that entity back stores 0 in
        // this column rather than NULL.
        Integer orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindLong(19, orderId);
        }
    }

    @Override
    protected void attachEntity(ContentPackage entity) {
        super.attachEntity(entity);
        // Gives the loaded or inserted entity the session so it can reach other DAOs through it;
        // this needs the two-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The primary key is always the first column of the row, at offset + 0.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ContentPackage readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 16; each nullable column is tested with isNull first,
        // because getInt or getLong on NULL would give 0 and lose the difference between missing
        // and zero.
        ContentPackage entity = new ContentPackage(
            cursor.getLong(offset + 0), // ContentPackageID
            cursor.getString(offset + 1), // ContentPackageName
            cursor.getString(offset + 2), // ContentPackageFormat
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // PublicationTitleID
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // ContentPackagePublicationDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // ContentPackageExpirationDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ContentPackageiTunesID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ContentPackagePrice
            cursor.getInt(offset + 8), // ThumbnailPublicationPageID
            cursor.getInt(offset + 9), // ThumbnailSupplementPublicationPageID
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // ContentPackageDownloaded
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // DownloadToken
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ContentPackageStatus
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Quality
            cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)), // ContentPackageDownloadDate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // UpdateTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // State
        );
        // The constructor has no PaymentMethod and OrderID; without these two lines an update()
        // of a loaded package would overwrite them with NULL and 0.
        entity.setPaymentMethod(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // NULL maps to 0 here but to null for PaymentMethod, so these two fields handle missing
        // values differently.
        entity.setOrderId(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContentPackage entity, int offset) {
        // Overwrites every field of an existing entity in place, so a cached instance can be
        // refreshed without a new object; it reads the same columns as the constructor path,
        // PaymentMethod and OrderID included.
        entity.setContentPackageID(cursor.getLong(offset + 0));
        entity.setContentPackageName(cursor.getString(offset + 1));
        entity.setContentPackageFormat(cursor.getString(offset + 2));
        entity.setPublicationTitleID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContentPackagePublicationDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setContentPackageExpirationDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setContentPackageiTunesID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentPackagePrice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbnailPublicationPageID(cursor.getInt(offset + 8));
        entity.setThumbnailSupplementPublicationPageID(cursor.getInt(offset + 9));
        // Any nonzero value reads as true, so a stored 2 becomes true, not only 1.
        entity.setContentPackageDownloaded(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDownloadToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentPackageStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setQuality(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContentPackageDownloadDate(cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setState(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPaymentMethod(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Matches the constructor path: a NULL OrderID becomes 0 here too.
        entity.setOrderId(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18));
    }
     
    @Override
    protected Long updateKeyAfterInsert(ContentPackage entity, long rowId) {
        // CONTENT_PACKAGE_ID is INTEGER PRIMARY KEY, so it is SQLite's rowid, and the rowid that
        // insert returns is the package's ID; it is copied back so the entity holds the key it was
        // stored under.
        entity.setContentPackageID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContentPackage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getContentPackageID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets loaded entities be updated and refreshed in place through this DAO,
        // which the in-place readEntity relies on.
        return true;
    }
    
}
