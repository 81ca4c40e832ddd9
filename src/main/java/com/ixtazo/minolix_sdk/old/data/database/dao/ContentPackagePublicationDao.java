/*
 * Maps ContentPackagePublication entities to and from the CONTENT_PACKAGE_PUBLICATION SQLite table
 * for the greenDAO base class, which calls bindValues when writing and readKey and the readEntity
 * overloads when reading a cursor row. Columns are addressed by fixed position: property ordinal n
 * is cursor column offset+n and statement parameter n+1, so the Properties list, the CREATE TABLE
 * column order, bindValues and both readEntity overloads must change together. Rows can be fetched
 * per content package through a cached query, or deep-loaded with a LEFT JOIN that also fills each
 * entity's ContentPackage. The session given to the two-argument constructor is handed to entities
 * through attachEntity and is needed by the deep-loading methods.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.internal.SqlUtils;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;

import java.util.ArrayList;
import java.util.List;

public class ContentPackagePublicationDao extends AbstractDao<ContentPackagePublication, Long> {

    public static final String TABLENAME = "CONTENT_PACKAGE_PUBLICATION";

    /**
     * Each Property carries its ordinal, Java type, property name, primary-key flag and column
     * name; the ordinal is the column's position within this entity's block of cursor columns, and
     * the properties are used to build query conditions, as the ContentPackageID.eq call below
     * does.
     */
    public static class Properties {
        /**
         * PublicationID is the only property marked as primary key; because its column is INTEGER
         * PRIMARY KEY, SQLite uses it as the table's rowid.
         */
        public final static Property PublicationID = new Property(0, long.class, "PublicationID", true, "PUBLICATION_ID");
        public final static Property PublicationName = new Property(1, String.class, "PublicationName", false, "PUBLICATION_NAME");
        public final static Property PublicationThumbnail = new Property(2, int.class, "PublicationThumbnail", false, "PUBLICATION_THUMBNAIL");
        public final static Property PublicationPosition = new Property(3, int.class, "PublicationPosition", false, "PUBLICATION_POSITION");
        public final static Property PublicationType = new Property(4, String.class, "PublicationType", false, "PUBLICATION_TYPE");
        public final static Property PublicationTitleFormat = new Property(5, String.class, "PublicationTitleFormat", false, "PUBLICATION_TITLE_FORMAT");
        public final static Property TextAvailable = new Property(6, boolean.class, "TextAvailable", false, "TEXT_AVAILABLE");
        public final static Property ImagesAvailable = new Property(7, boolean.class, "ImagesAvailable", false, "IMAGES_AVAILABLE");
        public final static Property Optional = new Property(8, boolean.class, "Optional", false, "OPTIONAL");
        public final static Property NumberOfPages = new Property(9, int.class, "NumberOfPages", false, "NUMBER_OF_PAGES");
        public final static Property Timestamp = new Property(10, String.class, "Timestamp", false, "TIMESTAMP");
        /**
         * Downloaded is the one boxed Boolean, so it can hold null as well as true and false; the
         * other flags are primitives stored in NOT NULL columns.
         */
        public final static Property Downloaded = new Property(11, Boolean.class, "Downloaded", false, "DOWNLOADED");
        public final static Property Read = new Property(12, boolean.class, "Read", false, "READ");
        /**
         * The per-package query and the deep LEFT JOIN both match on this column, which
         * createTable also indexes.
         */
        public final static Property ContentPackageID = new Property(13, long.class, "ContentPackageID", false, "CONTENT_PACKAGE_ID");
        public final static Property ShelfDate = new Property(14, String.class, "ShelfDate", false, "SHELF_DATE");
        public final static Property LastPage = new Property(15, String.class, "LastPage", false, "LAST_PAGE");
    }

    /**
     * Built lazily on the first per-package lookup and reused afterwards; that method's
     * synchronized lock guards it.
     */
    private Query<ContentPackagePublication> contentPackage_PublicationsQuery;

    /**
     * Stays null when the single-argument constructor is used; attachEntity and the deep-loading
     * methods read it.
     */
    private DaoSession daoSession;


    public ContentPackagePublicationDao(DaoConfig config) {
        super(config);
    }

    public ContentPackagePublicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists true
        // a repeated call succeeds.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\'CONTENT_PACKAGE_PUBLICATION\' (" + //
                "\'PUBLICATION_ID\' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationID
                "\'PUBLICATION_NAME\' TEXT NOT NULL ," + // 1: PublicationName
                "\'PUBLICATION_THUMBNAIL\' INTEGER NOT NULL ," + // 2: PublicationThumbnail
                "\'PUBLICATION_POSITION\' INTEGER NOT NULL ," + // 3: PublicationPosition
                "\'PUBLICATION_TYPE\' TEXT NOT NULL ," + // 4: PublicationType
                "\'PUBLICATION_TITLE_FORMAT\' TEXT," + // 5: PublicationTitleFormat
                "\'TEXT_AVAILABLE\' INTEGER NOT NULL ," + // 6: TextAvailable
                "\'IMAGES_AVAILABLE\' INTEGER NOT NULL ," + // 7: ImagesAvailable
                "\'OPTIONAL\' INTEGER NOT NULL ," + // 8: Optional
                "\'NUMBER_OF_PAGES\' INTEGER NOT NULL ," + // 9: NumberOfPages
                "\'TIMESTAMP\' TEXT," + // 10: Timestamp
                "\'DOWNLOADED\' INTEGER," + // 11: Downloaded
                "\'READ\' INTEGER NOT NULL ," + // 12: Read
                "\'CONTENT_PACKAGE_ID\' INTEGER NOT NULL ," + // 13: ContentPackageID
                "\'SHELF_DATE\' TEXT ," + // 14: ShelfDate
                "\'LAST_PAGE\' INTEGER);"); // 15: LastPage
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_PUBLICATION_CONTENT_PACKAGE_ID" +
                " ON CONTENT_PACKAGE_PUBLICATION (CONTENT_PACKAGE_ID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'CONTENT_PACKAGE_PUBLICATION\'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContentPackagePublication entity) {
        // The statement is reused across entities; clearing first leaves every parameter NULL, so
        // a slot skipped below for a null value does not keep the previous entity's value.
        stmt.clearBindings();

        // Parameter indexes are 1-based, one above the property ordinal: PublicationID, ordinal 0,
        // is parameter 1, and Timestamp, ordinal 10, is parameter 11.
        stmt.bindLong(1, entity.getPublicationID());
        stmt.bindString(2, entity.getPublicationName());
        stmt.bindLong(3, entity.getPublicationThumbnail());
        stmt.bindLong(4, entity.getPublicationPosition());
        stmt.bindString(5, entity.getPublicationType());

        String PublicationTitleFormat = entity.getPublicationTitleFormat();
        if (PublicationTitleFormat != null) {
            stmt.bindString(6, PublicationTitleFormat);
        }
        // Booleans are stored as 1 or 0 and are read back with getShort != 0.
        stmt.bindLong(7, entity.getTextAvailable() ? 1L : 0L);
        stmt.bindLong(8, entity.getImagesAvailable() ? 1L : 0L);
        stmt.bindLong(9, entity.getOptional() ? 1L : 0L);
        stmt.bindLong(10, entity.getNumberOfPages());

        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(11, Timestamp);
        }

        // A null Downloaded leaves parameter 12 NULL, which readEntity turns back into null rather
        // than false.
        Boolean Downloaded = entity.getDownloaded();
        if (Downloaded != null) {
            stmt.bindLong(12, Downloaded ? 1L : 0L);
        }
        stmt.bindLong(13, entity.getRead() ? 1L : 0L);
        stmt.bindLong(14, entity.getContentPackageID());

        String ShelfDate = entity.getShelfDate();
        if (ShelfDate != null) {
            stmt.bindString(15, ShelfDate);
        }
        stmt.bindLong(16, entity.getLastPage());
    }

    @Override
    protected void attachEntity(ContentPackagePublication entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session as it is attached; with the single-argument
        // constructor the session passed is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; offset is the index where that block
        // starts in the cursor row.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ContentPackagePublication readEntity(Cursor cursor, int offset) {
        // Builds a new instance from the columns starting at offset; nullable columns are tested
        // with isNull first, so a SQL NULL becomes a Java null rather than 0 or false.
        ContentPackagePublication entity = new ContentPackagePublication( //
                cursor.getLong(offset + 0), // PublicationID
                cursor.getString(offset + 1), // PublicationName
                cursor.getInt(offset + 2), // PublicationThumbnail
                cursor.getInt(offset + 3), // PublicationPosition
                cursor.getString(offset + 4), // PublicationType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PublicationTitleFormat
                cursor.getShort(offset + 6) != 0, // TextAvailable
                cursor.getShort(offset + 7) != 0, // ImagesAvailable
                cursor.getShort(offset + 8) != 0, // Optional
                cursor.getInt(offset + 9), // NumberOfPages
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Timestamp
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // Downloaded
                cursor.getShort(offset + 12) != 0, // Read
                cursor.getLong(offset + 13), // ContentPackageID
                cursor.getString(offset + 14), // ShelfDate
                cursor.getInt(offset + 15) // LastPage
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ContentPackagePublication entity, int offset) {
        // Overwrites every field of an existing instance in place, reading the same column
        // positions as the constructor call above.
        entity.setPublicationID(cursor.getLong(offset + 0));
        entity.setPublicationName(cursor.getString(offset + 1));
        entity.setPublicationThumbnail(cursor.getInt(offset + 2));
        entity.setPublicationPosition(cursor.getInt(offset + 3));
        entity.setPublicationType(cursor.getString(offset + 4));
        entity.setPublicationTitleFormat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTextAvailable(cursor.getShort(offset + 6) != 0);
        entity.setImagesAvailable(cursor.getShort(offset + 7) != 0);
        entity.setOptional(cursor.getShort(offset + 8) != 0);
        entity.setNumberOfPages(cursor.getInt(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloaded(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRead(cursor.getShort(offset + 12) != 0);
        entity.setContentPackageID(cursor.getLong(offset + 13));
        entity.setShelfDate(cursor.getString(offset + 14));
        entity.setLastPage(cursor.getInt(offset + 15));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(ContentPackagePublication entity, long rowId) {
        // rowId is the key SQLite assigned on insert; because PUBLICATION_ID is the INTEGER
        // PRIMARY KEY, it equals the stored PUBLICATION_ID and is written back to the entity.
        entity.setPublicationID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ContentPackagePublication entity) {
        // Returns null only for a null entity; otherwise the primitive PublicationID is boxed and
        // returned as is.
        if (entity != null) {
            return entity.getPublicationID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "publications" to-many relationship of ContentPackage.
     */
    public synchronized List<ContentPackagePublication> _queryContentPackage_Publications(long contentPackageID) {
        // The id given on the first call only builds the query; setParameter below replaces it on
        // every call. For example, a first call with 5 builds the query, and a later call with 9
        // sets parameter 0 to 9 and lists that package's rows.
        if (contentPackage_PublicationsQuery == null) {
            QueryBuilder<ContentPackagePublication> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.ContentPackageID.eq(contentPackageID));
            contentPackage_PublicationsQuery = queryBuilder.build();
        }
        // The cached query belongs to the thread that built it; each thread gets its own copy.
        Query<ContentPackagePublication> query = contentPackage_PublicationsQuery.forCurrentThread();
        query.setParameter(0, contentPackageID);
        // Returns every publication whose CONTENT_PACKAGE_ID matches, in the order SQLite yields
        // them, since no ordering is set.
        return query.list();
    }

    /**
     * Cached SELECT-and-join text for the deep-loading methods, built once on first use and then
     * reused.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Needs daoSession, so deep loading works only on a DAO created with the two-argument
            // constructor.
            SqlUtils.appendColumns(builder, "T0", daoSession.getContentPackageDao().getAllColumns());
            builder.append(" FROM CONTENT_PACKAGE_PUBLICATION T");
            // The LEFT JOIN keeps publications with no matching content package; their T0 columns
            // come back NULL.
            builder.append(" LEFT JOIN CONTENT_PACKAGE T0 ON T.\'CONTENT_PACKAGE_ID\'=T0.\'CONTENT_PACKAGE_ID\'");
            // The trailing space lets callers append a clause such as WHERE directly, as loadDeep
            // and queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected ContentPackagePublication loadCurrentDeep(Cursor cursor, boolean lock) {
        ContentPackagePublication entity = loadCurrent(cursor, 0, lock);
        // The content package's columns begin right after this entity's 16 columns, so offset is
        // 16 here.
        int offset = getAllColumns().length;

        ContentPackage contentPackage = loadCurrentOther(daoSession.getContentPackageDao(), cursor, offset);
        // When no ContentPackage is produced, as for an unmatched LEFT JOIN row, the relation on
        // the entity is left untouched rather than set to null.
        if (contentPackage != null) {
            entity.setContentPackage(contentPackage);
        }

        return entity;
    }

    public ContentPackagePublication loadDeep(Long key) {
        // Deep loading by key requires a single primary-key column, which PUBLICATION_ID is.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's key column with a placeholder, so the key is passed as a
        // bound argument rather than written into the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Zero rows yields null; more than one joined row throws, since a lookup by key must
            // be unique.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load runs without the caller holding the
            // identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor and returns a list of new ContentPackagePublication objects.
     */
    public List<ContentPackagePublication> loadAllDeepFromCursor(Cursor cursor) {
        // Reading starts at the first row, and this method does not close the cursor;
        // loadDeepAllAndCloseCursor does.
        int count = cursor.getCount();
        List<ContentPackagePublication> list = new ArrayList<ContentPackagePublication>(count);

        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries,
            // which is why each loadCurrentDeep call passes lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor gives an empty list without touching the identity scope.
        return list;
    }

    protected List<ContentPackagePublication> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<ContentPackagePublication> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the SELECT and join, so it must carry its own keyword,
        // e.g. "WHERE T.READ=?" with selectionArg "0"; this table's columns are qualified with T
        // and the content package's with T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
