/*
 * Maps PublicationPage objects to rows of the PUBLICATION_PAGE table through greenDAO's
 * AbstractDao, keyed by a long ID. The static createTable and dropTable manage the table and its
 * PUBLICATION_ID index. bindValues and the two readEntity methods convert between an entity's ten
 * fields and a statement or cursor row, all in one shared column order. When the DAO is built with
 * a DaoSession, attachEntity hands that session to each entity passed to it.
 * _queryContentPackagePublication_Pages returns the pages whose PUBLICATION_ID equals a given
 * value, reusing one query that it builds on first use.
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
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;

import java.util.List;

/** 
 * DAO for table "PUBLICATION_PAGE".
*/
public class PublicationPageDao extends AbstractDao<PublicationPage, Long> {

    public static final String TABLENAME = "PUBLICATION_PAGE";

    /**
     * Properties of entity PublicationPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Ordinals set the bind position (ordinal plus one) and the
         * cursor offset, so they must stay aligned with the CREATE TABLE columns.
         */
        public final static Property PublicationPageID = new Property(0, long.class, "PublicationPageID", true, "PUBLICATION_PAGE_ID");
        /**
         * Primitive int, matching the NOT NULL PAGE_NUMBER column.
         */
        public final static Property PageNumber = new Property(1, int.class, "PageNumber", false, "PAGE_NUMBER");
        public final static Property PageLabel = new Property(2, String.class, "PageLabel", false, "PAGE_LABEL");
        public final static Property PagePositionType = new Property(3, String.class, "PagePositionType", false, "PAGE_POSITION_TYPE");
        public final static Property ExternalPageReference = new Property(4, String.class, "ExternalPageReference", false, "EXTERNAL_PAGE_REFERENCE");
        /**
         * A String backed by a NOT NULL column, so bindValues binds it without a null check.
         */
        public final static Property PageCategory = new Property(5, String.class, "PageCategory", false, "PAGE_CATEGORY");
        /**
         * Nullable Boolean, stored in an INTEGER column as 1 or 0, with NULL for null.
         */
        public final static Property PDFDownloaded = new Property(6, Boolean.class, "PDFDownloaded", false, "PDFDOWNLOADED");
        public final static Property Template = new Property(7, String.class, "Template", false, "TEMPLATE");
        public final static Property Timestamp = new Property(8, String.class, "Timestamp", false, "TIMESTAMP");
        /**
         * Primitive long holding the value that the to-many query filters on; the column is NOT
         * NULL and indexed.
         */
        public final static Property PublicationID = new Property(9, long.class, "PublicationID", false, "PUBLICATION_ID");
    }

    /**
     * Built on the first call to _queryContentPackagePublication_Pages and reused after that; that
     * method's synchronized lock guards it.
     */
    private Query<PublicationPage> contentPackagePublication_PagesQuery;
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    public PublicationPageDao(DaoConfig config) {
        super(config);
    }
    
    public PublicationPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is applied to both the table and the index. With true, the whole method can
        // be repeated; with false, execSQL throws when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUBLICATION_PAGE' (" +
                "'PUBLICATION_PAGE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationPageID
                "'PAGE_NUMBER' INTEGER NOT NULL ," + // 1: PageNumber
                "'PAGE_LABEL' TEXT," + // 2: PageLabel
                "'PAGE_POSITION_TYPE' TEXT," + // 3: PagePositionType
                "'EXTERNAL_PAGE_REFERENCE' TEXT," + // 4: ExternalPageReference
                "'PAGE_CATEGORY' TEXT NOT NULL ," + // 5: PageCategory
                "'PDFDOWNLOADED' INTEGER," + // 6: PDFDownloaded
                "'TEMPLATE' TEXT," + // 7: Template
                "'TIMESTAMP' TEXT," + // 8: Timestamp
                "'PUBLICATION_ID' INTEGER NOT NULL );"); // 9: PublicationID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_PUBLICATION_ID ON PUBLICATION_PAGE" +
                " (PUBLICATION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes IDX_PUBLICATION_PAGE_PUBLICATION_ID together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLICATION_PAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPage entity) {
        // Clearing resets every parameter to NULL, so a null optional field below is stored as
        // NULL rather than reusing a value bound for an earlier entity.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getPublicationPageID());
        stmt.bindLong(2, entity.getPageNumber());
 
        String PageLabel = entity.getPageLabel();
        if (PageLabel != null) {
            stmt.bindString(3, PageLabel);
        }
 
        String PagePositionType = entity.getPagePositionType();
        if (PagePositionType != null) {
            stmt.bindString(4, PagePositionType);
        }
 
        String ExternalPageReference = entity.getExternalPageReference();
        if (ExternalPageReference != null) {
            stmt.bindString(5, ExternalPageReference);
        }
        // Android's bindString rejects null with an IllegalArgumentException, so a page needs a
        // category before it is inserted or updated.
        stmt.bindString(6, entity.getPageCategory());
 
        Boolean PDFDownloaded = entity.getPDFDownloaded();
        if (PDFDownloaded != null) {
            // For example, TRUE is stored as 1, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(7, PDFDownloaded ? 1L: 0L);
        }
 
        String Template = entity.getTemplate();
        if (Template != null) {
            stmt.bindString(8, Template);
        }
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(9, Timestamp);
        }
        // Bound unconditionally to satisfy the NOT NULL PUBLICATION_ID column.
        stmt.bindLong(10, entity.getPublicationID());
    }

    @Override
    protected void attachEntity(PublicationPage entity) {
        // The superclass attaches the entity first, then the entity receives this DAO's session,
        // so entities that pass through here carry it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublicationPage readEntity(Cursor cursor, int offset) {
        // The isNull checks map SQL NULL to Java null. For PDFDownloaded this matters because
        // getShort returns 0 for NULL, which would otherwise read as false.
        PublicationPage entity = new PublicationPage(
            cursor.getLong(offset + 0), // PublicationPageID
            cursor.getInt(offset + 1), // PageNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // PageLabel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PagePositionType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ExternalPageReference
            cursor.getString(offset + 5), // PageCategory
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // PDFDownloaded
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Template
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Timestamp
            cursor.getLong(offset + 9) // PublicationID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationPage entity, int offset) {
        // Overwrites every field of an existing instance, using the same offsets as the
        // constructor-based readEntity.
        entity.setPublicationPageID(cursor.getLong(offset + 0));
        entity.setPageNumber(cursor.getInt(offset + 1));
        entity.setPageLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPagePositionType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExternalPageReference(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPageCategory(cursor.getString(offset + 5));
        entity.setPDFDownloaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setTemplate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPublicationID(cursor.getLong(offset + 9));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationPage entity, long rowId) {
        // rowId is the SQLite rowid, which equals the INTEGER PRIMARY KEY; writing it back keeps
        // the entity's ID in step with its row.
        entity.setPublicationPageID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationPage entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getPublicationPageID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities can be changed in place, as updateKeyAfterInsert and the
        // in-place readEntity do.
        return true;
    }
    
    /** Internal query to resolve the "Publication_Pages" to-many relationship of ContentPackage. */
    public synchronized List<PublicationPage> _queryContentPackagePublication_Pages(long publicationID) {
        // Built only once; the publicationID from the first call is only its starting parameter
        // value.
        if (contentPackagePublication_PagesQuery == null) {
            QueryBuilder<PublicationPage> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PublicationID.eq(publicationID));
            contentPackagePublication_PagesQuery = queryBuilder.build();
        }
        // Yields an empty list when no pages reference the publication.
        // The cached query belongs to the thread that built it; each thread gets its own copy.
        Query<PublicationPage> query = contentPackagePublication_PagesQuery.forCurrentThread();
        // Parameter 0 is the PUBLICATION_ID value in the where clause. It is reset on every call,
        // so each caller gets the pages for its own ID.
        query.setParameter(0, publicationID);
        return query.list();
    }

}
