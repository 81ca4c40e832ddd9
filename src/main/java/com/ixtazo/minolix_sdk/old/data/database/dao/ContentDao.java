/*
 * Maps Content entities to rows of the CONTENT table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into a reused insert statement, and the
 * readEntity methods rebuild one from a cursor row starting at a given offset. The Properties
 * indexes, the CREATE column order, the 1-based bind positions and the 0-based cursor offsets must
 * stay in step. Changing one without the others shifts every later column.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTENT": one row per article (content) of a publication, filled from the
 * publication's content XML. Its items are ContentItem rows with the same CONTENT_ID.
 */
public class ContentDao extends AbstractDao<Content, Long> {

    public static final String TABLENAME = "CONTENT";

    /**
     * Properties of entity Content.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ContentID is a primitive long and is always bound, so each Content supplies its own id,
         * and an unset id is stored as 0.
         */
        public final static Property ContentID = new Property(0, long.class, "ContentID", true, "CONTENT_ID");
        public final static Property Category = new Property(1, String.class, "Category", false, "CATEGORY");
        public final static Property PublicationID = new Property(2, int.class, "PublicationID", false, "PUBLICATION_ID");
    }

    public ContentDao(DaoConfig config) {
        super(config);
    }

    public ContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CONTENT_ID is INTEGER PRIMARY KEY, so it aliases the rowid, and inserting an existing
        // ContentID conflicts with the stored row.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT' (" +
                "'CONTENT_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: ContentID
                "'CATEGORY' TEXT," + // 1: Category
                "'PUBLICATION_ID' INTEGER NOT NULL );"); // 2: PublicationID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PUBLICATION_ID ON CONTENT" +
                " (PUBLICATION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Content entity) {
        // The statement is reused, and clearing resets every parameter to NULL. A null Category
        // then stores NULL rather than the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getContentID());

        String Category = entity.getCategory();
        if (Category != null) {
            stmt.bindString(2, Category);
        }
        stmt.bindLong(3, entity.getPublicationID());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Content readEntity(Cursor cursor, int offset) {
        Content entity = new Content(
            cursor.getLong(offset + 0), // ContentID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Category
            cursor.getInt(offset + 2) // PublicationID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Content entity, int offset) {
        entity.setContentID(cursor.getLong(offset + 0));
        entity.setCategory(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPublicationID(cursor.getInt(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Content entity, long rowId) {
        // Because CONTENT_ID aliases the rowid, rowId equals the bound ContentID. For example,
        // ContentID 42 inserts as row 42, so this write-back leaves the entity unchanged.
        entity.setContentID(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Content entity) {
        if (entity != null) {
            return entity.getContentID();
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
