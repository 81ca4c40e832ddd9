/*
 * Maps PublicationPageContentItem objects to rows of the PUBLICATION_PAGE_CONTENT_ITEM table
 * through greenDAO's AbstractDao, keyed by a long ID. createTable and dropTable manage the table
 * and its four indexes. bindValues writes an entity's ten fields into a prepared statement, and
 * the two readEntity methods build or refill an entity from a cursor. The Properties ordinals, the
 * CREATE TABLE column order, the bind positions (ordinal plus one) and the cursor offsets all
 * follow one order, so they must change together. _queryPublicationPage_PageContentItems lists the
 * items whose PUBLICATION_PAGE_ID equals a page key, reusing one query that it builds on first
 * use.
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
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;

import java.util.List;

/** 
 * DAO for table "PUBLICATION_PAGE_CONTENT_ITEM".
*/
public class PublicationPageContentItemDao extends AbstractDao<PublicationPageContentItem, Long> {

    public static final String TABLENAME = "PUBLICATION_PAGE_CONTENT_ITEM";

    /**
     * Properties of entity PublicationPageContentItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, as the fourth argument true marks, and its primitive long
         * type means the key is never null.
         */
        public final static Property PublicationPageContentItemID = new Property(0, long.class, "PublicationPageContentItemID", true, "PUBLICATION_PAGE_CONTENT_ITEM_ID");
        /**
         * Ordinals 1 to 8 use Integer so that each can hold SQL NULL, which bindValues and
         * readEntity map to and from Java null.
         */
        public final static Property ContentID = new Property(1, Integer.class, "ContentID", false, "CONTENT_ID");
        public final static Property ContentItemID = new Property(2, Integer.class, "ContentItemID", false, "CONTENT_ITEM_ID");
        public final static Property PublicationID = new Property(3, Integer.class, "PublicationID", false, "PUBLICATION_ID");
        public final static Property StartX = new Property(4, Integer.class, "StartX", false, "START_X");
        public final static Property StartY = new Property(5, Integer.class, "StartY", false, "START_Y");
        public final static Property Width = new Property(6, Integer.class, "Width", false, "WIDTH");
        public final static Property Height = new Property(7, Integer.class, "Height", false, "HEIGHT");
        public final static Property Contour = new Property(8, Integer.class, "Contour", false, "CONTOUR");
        /**
         * Primitive long, matching the NOT NULL column; it holds the key of the owning
         * PublicationPage row, which the to-many query filters on.
         */
        public final static Property PublicationPageID = new Property(9, long.class, "PublicationPageID", false, "PUBLICATION_PAGE_ID");
    }

    /**
     * Built on the first call to _queryPublicationPage_PageContentItems and reused after that;
     * that method's synchronized lock guards access to it.
     */
    private Query<PublicationPageContentItem> publicationPage_PageContentItemsQuery;

    public PublicationPageContentItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Use this constructor when the DAO belongs to a DaoSession; unlike PublicationPageDao, this
     * class keeps no session reference of its own.
     */
    public PublicationPageContentItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to each index. With true, the whole method
        // can be repeated; with false, a second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUBLICATION_PAGE_CONTENT_ITEM' (" +
                "'PUBLICATION_PAGE_CONTENT_ITEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationPageContentItemID
                "'CONTENT_ID' INTEGER," + // 1: ContentID
                "'CONTENT_ITEM_ID' INTEGER," + // 2: ContentItemID
                "'PUBLICATION_ID' INTEGER," + // 3: PublicationID
                "'START_X' INTEGER," + // 4: StartX
                "'START_Y' INTEGER," + // 5: StartY
                "'WIDTH' INTEGER," + // 6: Width
                "'HEIGHT' INTEGER," + // 7: Height
                "'CONTOUR' INTEGER," + // 8: Contour
                "'PUBLICATION_PAGE_ID' INTEGER NOT NULL );"); // 9: PublicationPageID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_CONTENT_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (CONTENT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_CONTENT_ITEM_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (CONTENT_ITEM_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_PUBLICATION_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (PUBLICATION_ID);");
        // This index serves the equality filter on PUBLICATION_PAGE_ID in
        // _queryPublicationPage_PageContentItems.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_PUBLICATION_PAGE_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (PUBLICATION_PAGE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes the four indexes created with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLICATION_PAGE_CONTENT_ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPageContentItem entity) {
        // The statement is reused across entities, so it is cleared first. A null field then
        // leaves its parameter unbound and stored as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Bind positions start at 1: position n carries the property with ordinal n-1.
        stmt.bindLong(1, entity.getPublicationPageContentItemID());
 
        Integer ContentID = entity.getContentID();
        if (ContentID != null) {
            // Integer values widen to long for binding, and readEntity narrows them back with
            // getInt.
            stmt.bindLong(2, ContentID);
        }
 
        Integer ContentItemID = entity.getContentItemID();
        if (ContentItemID != null) {
            stmt.bindLong(3, ContentItemID);
        }
 
        Integer PublicationID = entity.getPublicationID();
        if (PublicationID != null) {
            stmt.bindLong(4, PublicationID);
        }
 
        Integer StartX = entity.getStartX();
        if (StartX != null) {
            stmt.bindLong(5, StartX);
        }
 
        Integer StartY = entity.getStartY();
        if (StartY != null) {
            stmt.bindLong(6, StartY);
        }
 
        Integer Width = entity.getWidth();
        if (Width != null) {
            stmt.bindLong(7, Width);
        }
 
        Integer Height = entity.getHeight();
        if (Height != null) {
            stmt.bindLong(8, Height);
        }
 
        Integer Contour = entity.getContour();
        if (Contour != null) {
            stmt.bindLong(9, Contour);
        }
        // Bound with no null check, matching the long property type and the NOT NULL column.
        stmt.bindLong(10, entity.getPublicationPageID());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at the offset itself.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublicationPageContentItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's ten columns start in the row; with offset 10, as when they
        // follow another entity's columns, ContentID is read from column 11. The isNull checks
        // matter because getInt returns 0 for NULL, which would erase the difference between
        // missing and zero.
        PublicationPageContentItem entity = new PublicationPageContentItem(
            cursor.getLong(offset + 0), // PublicationPageContentItemID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // ContentID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ContentItemID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // PublicationID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // StartX
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // StartY
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // Width
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // Height
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // Contour
            cursor.getLong(offset + 9) // PublicationPageID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationPageContentItem entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructor-based readEntity above.
        entity.setPublicationPageContentItemID(cursor.getLong(offset + 0));
        entity.setContentID(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setContentItemID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPublicationID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStartX(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStartY(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setWidth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setContour(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPublicationPageID(cursor.getLong(offset + 9));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationPageContentItem entity, long rowId) {
        // rowId comes from SQLite after the insert. Because the key column is INTEGER PRIMARY KEY,
        // it is the rowid, so writing it back keeps the entity's ID equal to its stored row's.
        entity.setPublicationPageContentItemID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationPageContentItem entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getPublicationPageContentItemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type can be changed in place, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
    /** Internal query to resolve the "PageContentItems" to-many relationship of PublicationPage. */
    public synchronized List<PublicationPageContentItem> _queryPublicationPage_PageContentItems(long publicationPageID) {
        // The query is built only once; the publicationPageID from that first call is only its
        // starting parameter value.
        if (publicationPage_PageContentItemsQuery == null) {
            QueryBuilder<PublicationPageContentItem> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PublicationPageID.eq(publicationPageID));
            publicationPage_PageContentItemsQuery = queryBuilder.build();
        }
        // Returns an empty list when the page has no items.
        // The cached query belongs to the thread that built it; each thread gets its own copy.
        Query<PublicationPageContentItem> query = publicationPage_PageContentItemsQuery.forCurrentThread();
        // Parameter 0 is the PUBLICATION_PAGE_ID value in the where clause. Setting it on every
        // call replaces the value fixed when the query was built.
        query.setParameter(0, publicationPageID);
        return query.list();
    }

}
