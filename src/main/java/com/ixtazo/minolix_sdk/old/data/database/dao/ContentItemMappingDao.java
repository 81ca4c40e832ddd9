/*
 * Maps ContentItemMapping rows, each pairing a page content item id with a content item id under a
 * publication id. Unlike CONTENT and CONTENT_ITEM, the key _id may be null on the entity.
 * bindValues then leaves it unbound so SQLite assigns a rowid, and updateKeyAfterInsert copies
 * that rowid back into the entity. readKey and readEntity mirror this by returning null for a NULL
 * _id.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItemMapping;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTENT_ITEM_MAPPING": links a page content item (an area on a page) to the
 * related content items shown for it. A link is stored once: the pair of
 * PUBLICATION_PAGE_CONTENT_ITEM_ID and CONTENT_ITEM_ID is unique, so insertOrReplace of the same
 * link replaces the stored row.
 */
public class ContentItemMappingDao extends AbstractDao<ContentItemMapping, Long> {

    public static final String TABLENAME = "CONTENT_ITEM_MAPPING";

    /**
     * Properties of entity ContentItemMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is a Long so a new mapping can be inserted without one. The other three fields are
         * primitives and required.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property ContentItemID = new Property(1, long.class, "ContentItemID", false, "CONTENT_ITEM_ID");
        public final static Property PublicationPageContentItemID = new Property(2, long.class, "PublicationPageContentItemID", false, "PUBLICATION_PAGE_CONTENT_ITEM_ID");
        public final static Property PublicationID = new Property(3, long.class, "PublicationID", false, "PUBLICATION_ID");
    }

    public ContentItemMappingDao(DaoConfig config) {
        super(config);
    }

    public ContentItemMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY has no NOT NULL, so inserting NULL there makes SQLite pick a
        // rowid, usually one above the largest in the table.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_ITEM_MAPPING' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: Id
                "'CONTENT_ITEM_ID' INTEGER NOT NULL ," + // 1: ContentItemID
                "'PUBLICATION_PAGE_CONTENT_ITEM_ID' INTEGER NOT NULL ," + // 2: PublicationPageContentItemID
                "'PUBLICATION_ID' INTEGER NOT NULL );"); // 3: PublicationID
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_PUBLICATION_PAGE_CONTENT_ITEM_ID_CONTENT_ITEM_ID" +
                " ON CONTENT_ITEM_MAPPING (PUBLICATION_PAGE_CONTENT_ITEM_ID,CONTENT_ITEM_ID);");
        // Serves lookups of all links belonging to one publication.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_PUBLICATION_ID ON CONTENT_ITEM_MAPPING" +
                " (PUBLICATION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_ITEM_MAPPING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContentItemMapping entity) {
        stmt.clearBindings();

        // A null Id stays NULL after clearBindings. With insertOrReplace, a row with the same page
        // item and content item pair is deleted and the link reinserted, so it may come back under
        // a different _id.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        // The three link values are primitives and always bound, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getContentItemID());
        stmt.bindLong(3, entity.getPublicationPageContentItemID());
        stmt.bindLong(4, entity.getPublicationID());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, matching the nullable Id. The other columns are read
        // without isNull because they are NOT NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ContentItemMapping readEntity(Cursor cursor, int offset) {
        ContentItemMapping entity = new ContentItemMapping(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.getLong(offset + 1), // ContentItemID
            cursor.getLong(offset + 2), // PublicationPageContentItemID
            cursor.getLong(offset + 3) // PublicationID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentItemMapping entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentItemID(cursor.getLong(offset + 1));
        entity.setPublicationPageContentItemID(cursor.getLong(offset + 2));
        entity.setPublicationID(cursor.getLong(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentItemMapping entity, long rowId) {
        // For an entity inserted with a null Id, this is how it learns the rowid SQLite assigned,
        // e.g. 17, so later updates and deletes by key find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ContentItemMapping entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
