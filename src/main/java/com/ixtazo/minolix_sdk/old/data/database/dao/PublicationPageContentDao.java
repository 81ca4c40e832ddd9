/*
 * Maps PublicationPageContent entities to and from the PUBLICATION_PAGE_CONTENT table for the
 * greenDAO base class, which calls bindValues on writes and readKey and the readEntity overloads
 * on reads. Property ordinal n is cursor column offset+n and statement parameter n+1, so the
 * Properties list, CREATE TABLE, bindValues and both readEntity overloads must keep the same
 * column order. Rows for one publication page are fetched through a lazily built, cached query on
 * PUBLICATION_PAGE_ID, and this DAO keeps no session reference of its own.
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
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

public class PublicationPageContentDao extends AbstractDao<PublicationPageContent, Long> {
    public static final String TABLENAME = "PUBLICATION_PAGE_CONTENT";

    public static class Properties {
        /**
         * PublicationPageContentID is the only primary-key property; as an INTEGER PRIMARY KEY
         * column it is the row's SQLite rowid.
         */
        public final static Property PublicationPageContentID = new Property(0, long.class, "PublicationPageContentID", true, "PUBLICATION_PAGE_CONTENT_ID");
        public final static Property ContentID = new Property(1, int.class, "ContentID", false, "CONTENT_ID");
        public final static Property PublicationID = new Property(2, int.class, "PublicationID", false, "PUBLICATION_ID");
        /**
         * StartX, StartY, Width and Height are boxed Integers that match nullable columns, so a
         * missing value stays null instead of 0.
         */
        public final static Property StartX = new Property(3, Integer.class, "StartX", false, "START_X");
        public final static Property StartY = new Property(4, Integer.class, "StartY", false, "START_Y");
        public final static Property Width = new Property(5, Integer.class, "Width", false, "WIDTH");
        public final static Property Height = new Property(6, Integer.class, "Height", false, "HEIGHT");
        /**
         * The cached per-page query filters on this column.
         */
        public final static Property PublicationPageID = new Property(7, long.class, "PublicationPageID", false, "PUBLICATION_PAGE_ID");
        /**
         * The property is named Order but its column is ARTICLE_ORDER, so SQL written against this
         * table must use the column name.
         */
        public final static Property Order = new Property(8, Integer.class, "Order", false, "ARTICLE_ORDER");
    }

    /**
     * Built on first use by the per-page query method and reused afterwards, under that method's
     * synchronized lock.
     */
    private Query<PublicationPageContent> publicationPage_PagecontentQuery;

    public PublicationPageContentDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes to the base class only; this DAO has no field for it.
     */
    public PublicationPageContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\'PUBLICATION_PAGE_CONTENT\' (" + //
                "\'PUBLICATION_PAGE_CONTENT_ID\' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationPageContentID
                "\'CONTENT_ID\' INTEGER NOT NULL ," + // 1: ContentID
                "\'PUBLICATION_ID\' INTEGER NOT NULL ," + // 2: PublicationID
                "\'START_X\' INTEGER," + // 3: StartX
                "\'START_Y\' INTEGER," + // 4: StartY
                "\'WIDTH\' INTEGER," + // 5: Width
                "\'HEIGHT\' INTEGER," + // 6: Height
                "\'PUBLICATION_PAGE_ID\' INTEGER NOT NULL ," + // 7: PublicationPageID
                "\'ARTICLE_ORDER\' INTEGER );"); // 8: Order
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_CONTENT_ID" +
                " ON PUBLICATION_PAGE_CONTENT (CONTENT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_PUBLICATION_ID" +
                " ON PUBLICATION_PAGE_CONTENT (PUBLICATION_ID);");
        // This index serves the per-page query below, which filters on PUBLICATION_PAGE_ID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_PUBLICATION_PAGE_ID" +
                " ON PUBLICATION_PAGE_CONTENT (PUBLICATION_PAGE_ID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'PUBLICATION_PAGE_CONTENT\'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPageContent entity) {
        // Clearing first sets all nine parameters to NULL, so each optional value skipped below is
        // stored as NULL rather than the previous entity's value.
        stmt.clearBindings();

        // Parameters are numbered ordinal plus one: PublicationPageID, ordinal 7, is parameter 8,
        // and Order, ordinal 8, is parameter 9.
        stmt.bindLong(1, entity.getPublicationPageContentID());
        stmt.bindLong(2, entity.getContentID());
        stmt.bindLong(3, entity.getPublicationID());

        Integer StartX = entity.getStartX();
        if (StartX != null) {
            stmt.bindLong(4, StartX);
        }

        Integer StartY = entity.getStartY();
        if (StartY != null) {
            stmt.bindLong(5, StartY);
        }

        Integer Width = entity.getWidth();
        if (Width != null) {
            stmt.bindLong(6, Width);
        }

        Integer Height = entity.getHeight();
        if (Height != null) {
            stmt.bindLong(7, Height);
        }
        stmt.bindLong(8, entity.getPublicationPageID());

        Integer Order = entity.getOrder();
        if (Order != null) {
            stmt.bindLong(9, Order);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block, which starts at offset.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PublicationPageContent readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before getInt, so a NULL becomes null rather
        // than whatever getInt yields for NULL.
        PublicationPageContent entity = new PublicationPageContent( //
                cursor.getLong(offset + 0), // PublicationPageContentID
                cursor.getInt(offset + 1), // ContentID
                cursor.getInt(offset + 2), // PublicationID
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // StartX
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // StartY
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // Width
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // Height
                cursor.getLong(offset + 7), // PublicationPageID
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // Order
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PublicationPageContent entity, int offset) {
        // Refreshes an existing instance in place, reading the same column positions as the
        // constructor call above.
        entity.setPublicationPageContentID(cursor.getLong(offset + 0));
        entity.setContentID(cursor.getInt(offset + 1));
        entity.setPublicationID(cursor.getInt(offset + 2));
        entity.setStartX(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStartY(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWidth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPublicationPageID(cursor.getLong(offset + 7));
        entity.setOrder(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(PublicationPageContent entity, long rowId) {
        // The rowId returned by the insert is written back as the key; because the key column is
        // the INTEGER PRIMARY KEY, the two are the same value.
        entity.setPublicationPageContentID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PublicationPageContent entity) {
        // Null only for a null entity; otherwise the stored id, boxed.
        if (entity != null) {
            return entity.getPublicationPageContentID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "pagecontent" to-many relationship of PublicationPage.
     */
    public synchronized List<PublicationPageContent> _queryPublicationPage_Pagecontent(long PublicationPageID) {
        // The id given on the first call only builds the query; setParameter below overwrites it
        // on every call. A first call with 3 builds it, and a later call with 8 sets parameter 0
        // to 8.
        if (publicationPage_PagecontentQuery == null) {
            QueryBuilder<PublicationPageContent> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PublicationPageID.eq(PublicationPageID));
            publicationPage_PagecontentQuery = queryBuilder.build();
        }
        // The cached query belongs to the thread that built it; each thread gets its own copy.
        Query<PublicationPageContent> query = publicationPage_PagecontentQuery.forCurrentThread();
        query.setParameter(0, PublicationPageID);
        // Lists every content row of that page in the order SQLite yields them, since no ordering
        // is applied.
        return query.list();
    }

}
