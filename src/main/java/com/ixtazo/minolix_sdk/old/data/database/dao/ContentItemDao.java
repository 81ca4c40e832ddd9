/*
 * Maps ContentItem entities to the CONTENT_ITEM table, which has a required id and twelve nullable
 * text or number columns. bindValues writes an entity into a reused insert statement, binding only
 * non-null values. The two readEntity methods turn a cursor row back into an entity, either as a
 * new object or by overwriting an existing one. Column order is shared by the Properties indexes,
 * the CREATE statement, the 1-based bind positions and the 0-based cursor offsets, so a column
 * added or moved must change all four together.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTENT_ITEM": the texts, images and links of a content (article), filled from
 * the publication's content XML, and the front-list images of the session (type "image/front",
 * CONTENT_ID 0). CONTENT_TYPE holds the mapped type name, e.g. ContentItemText or ContentItemImage.
 */
public class ContentItemDao extends AbstractDao<ContentItem, Long> {

    public static final String TABLENAME = "CONTENT_ITEM";

    /**
     * Properties of entity ContentItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ContentItemId is a primitive long primary key, so an item whose id was never set is
         * stored with id 0 and not given a fresh one.
         */
        public final static Property ContentItemId = new Property(0, long.class, "ContentItemId", true, "CONTENT_ITEM_ID");
        public final static Property ContentItemUrl = new Property(1, String.class, "ContentItemUrl", false, "CONTENT_ITEM_URL");
        public final static Property ContentType = new Property(2, String.class, "ContentType", false, "CONTENT_TYPE");
        public final static Property Title = new Property(3, String.class, "Title", false, "TITLE");
        public final static Property ShortText = new Property(4, String.class, "ShortText", false, "SHORT_TEXT");
        public final static Property SubTitle = new Property(5, String.class, "SubTitle", false, "SUB_TITLE");
        public final static Property IntroText = new Property(6, String.class, "IntroText", false, "INTRO_TEXT");
        public final static Property HtmlText = new Property(7, String.class, "HtmlText", false, "HTML_TEXT");
        public final static Property Author = new Property(8, String.class, "Author", false, "AUTHOR");
        public final static Property Byline = new Property(9, String.class, "Byline", false, "BYLINE");
        public final static Property ExternalContentItemReference = new Property(10, String.class, "ExternalContentItemReference", false, "EXTERNAL_CONTENT_ITEM_REFERENCE");
        public final static Property SuperTitle = new Property(11, String.class, "SuperTitle", false, "SUPER_TITLE");
        /**
         * ContentID is the only nullable number (Long, not long). The CREATE statement declares no
         * foreign key for it, so an item may point at a Content row that does not exist, or at
         * none.
         */
        public final static Property ContentID = new Property(12, Long.class, "ContentID", false, "CONTENT_ID");
    }

    public ContentItemDao(DaoConfig config) {
        super(config);
    }

    public ContentItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only CONTENT_ITEM_ID carries NOT NULL. Being INTEGER PRIMARY KEY, it also aliases the
        // rowid.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_ITEM' (" +
                "'CONTENT_ITEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: ContentItemId
                "'CONTENT_ITEM_URL' TEXT," + // 1: ContentItemUrl
                "'CONTENT_TYPE' TEXT," + // 2: ContentType
                "'TITLE' TEXT," + // 3: Title
                "'SHORT_TEXT' TEXT," + // 4: ShortText
                "'SUB_TITLE' TEXT," + // 5: SubTitle
                "'INTRO_TEXT' TEXT," + // 6: IntroText
                "'HTML_TEXT' TEXT," + // 7: HtmlText
                "'AUTHOR' TEXT," + // 8: Author
                "'BYLINE' TEXT," + // 9: Byline
                "'EXTERNAL_CONTENT_ITEM_REFERENCE' TEXT," + // 10: ExternalContentItemReference
                "'SUPER_TITLE' TEXT," + // 11: SuperTitle
                "'CONTENT_ID' INTEGER);"); // 12: ContentID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_CONTENT_ID ON CONTENT_ITEM" +
                " (CONTENT_ID);");
        // With the CONTENT_ID index, queries that pick items by content or by mapped type name
        // avoid a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_CONTENT_TYPE ON CONTENT_ITEM" +
                " (CONTENT_TYPE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping a table removes its indexes too, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContentItem entity) {
        // The statement is reused across inserts. Clearing first resets every parameter to NULL,
        // so each null field skipped below stores NULL, not a value left from the previous entity.
        stmt.clearBindings();
        // The id is always bound, so SQLite never chooses it for this table.
        stmt.bindLong(1, entity.getContentItemId());

        String ContentItemUrl = entity.getContentItemUrl();
        if (ContentItemUrl != null) {
            stmt.bindString(2, ContentItemUrl);
        }

        String ContentType = entity.getContentType();
        if (ContentType != null) {
            stmt.bindString(3, ContentType);
        }

        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(4, Title);
        }

        String ShortText = entity.getShortText();
        if (ShortText != null) {
            stmt.bindString(5, ShortText);
        }

        String SubTitle = entity.getSubTitle();
        if (SubTitle != null) {
            stmt.bindString(6, SubTitle);
        }

        String IntroText = entity.getIntroText();
        if (IntroText != null) {
            stmt.bindString(7, IntroText);
        }

        String HtmlText = entity.getHtmlText();
        if (HtmlText != null) {
            stmt.bindString(8, HtmlText);
        }

        String Author = entity.getAuthor();
        if (Author != null) {
            stmt.bindString(9, Author);
        }

        String Byline = entity.getByline();
        if (Byline != null) {
            stmt.bindString(10, Byline);
        }

        String ExternalContentItemReference = entity.getExternalContentItemReference();
        if (ExternalContentItemReference != null) {
            stmt.bindString(11, ExternalContentItemReference);
        }

        String SuperTitle = entity.getSuperTitle();
        if (SuperTitle != null) {
            stmt.bindString(12, SuperTitle);
        }

        // The null check comes before bindLong unboxes the Long. A null ContentID leaves parameter
        // 13 NULL.
        Long ContentID = entity.getContentID();
        if (ContentID != null) {
            stmt.bindLong(13, ContentID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ContentItem readEntity(Cursor cursor, int offset) {
        // ContentID is tested with isNull because getLong returns a primitive and cannot report
        // NULL. The string columns use the same test so a NULL cell always becomes null.
        ContentItem entity = new ContentItem(
            cursor.getLong(offset + 0), // ContentItemId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ContentItemUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ContentType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ShortText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SubTitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // IntroText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // HtmlText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Author
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Byline
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ExternalContentItemReference
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // SuperTitle
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // ContentID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentItem entity, int offset) {
        // Sets every field, nulls included, so nothing from the entity's earlier state survives a
        // reload into the same object.
        entity.setContentItemId(cursor.getLong(offset + 0));
        entity.setContentItemUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContentType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShortText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIntroText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHtmlText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAuthor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setByline(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExternalContentItemReference(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSuperTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentID(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentItem entity, long rowId) {
        // CONTENT_ITEM_ID aliases the rowid, so rowId is the id that was bound, and writing it
        // back keeps the entity's id as it was.
        entity.setContentItemId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ContentItem entity) {
        if (entity != null) {
            // The primitive id is boxed, so only a null entity yields a null key.
            return entity.getContentItemId();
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
