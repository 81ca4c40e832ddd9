/*
 * Ties the eight DAO classes into one schema version. It creates or drops all their tables,
 * registers each DAO class so a config exists for it, and hands out DaoSession objects over the
 * same database. OpenHelper creates the tables on a fresh database and leaves onUpgrade to
 * subclasses. DevOpenHelper upgrades by dropping and rebuilding every table, so stored rows are
 * lost on any version change.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixtazo.minolix_sdk.old.data.database.dao.ContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemMappingDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it makes an existing database go through onUpgrade on
     * its next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same eight DAOs are listed in createAllTables, dropAllTables, the constructor and
        // DaoSession. A new DAO must be added to all four.
        ContentPackageDao.createTable(db, ifNotExists);
        ContentPackagePublicationDao.createTable(db, ifNotExists);
        PublicationPageDao.createTable(db, ifNotExists);
        PublicationPageContentDao.createTable(db, ifNotExists);
        PublicationPageContentItemDao.createTable(db, ifNotExists);
        ContentDao.createTable(db, ifNotExists);
        ContentItemDao.createTable(db, ifNotExists);
        ContentItemMappingDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ContentPackageDao.dropTable(db, ifExists);
        ContentPackagePublicationDao.dropTable(db, ifExists);
        PublicationPageDao.dropTable(db, ifExists);
        PublicationPageContentDao.dropTable(db, ifExists);
        PublicationPageContentItemDao.dropTable(db, ifExists);
        ContentDao.dropTable(db, ifExists);
        ContentItemDao.dropTable(db, ifExists);
        ContentItemMappingDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: on a fresh database none of the tables can exist yet, so an unexpected
            // existing table makes creation fail instead of being silently kept.
            createAllTables(db, false);
        }
    }

    /** Drops all tables and creates them anew when the schema version changes. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets a database missing some tables still upgrade without error.
            // onCreate then builds the schema empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each call builds a DaoConfig for the class and stores it in daoConfigMap, which every
        // session clones. A DAO left out here makes the DaoSession constructor fail on its map
        // lookup.
        registerDaoClass(ContentPackageDao.class);
        registerDaoClass(ContentPackagePublicationDao.class);
        registerDaoClass(PublicationPageDao.class);
        registerDaoClass(PublicationPageContentDao.class);
        registerDaoClass(PublicationPageContentItemDao.class);
        registerDaoClass(ContentDao.class);
        registerDaoClass(ContentItemDao.class);
        registerDaoClass(ContentItemMappingDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so the same row loaded twice in one session
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
