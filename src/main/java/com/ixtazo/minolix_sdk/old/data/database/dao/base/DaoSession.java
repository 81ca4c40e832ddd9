/*
 * Holds one instance of each of the eight DAOs over one database and one identity-scope type. The
 * constructor clones every DaoConfig from the map built by DaoMaster, gives each clone its own
 * identity scope, builds the DAO on that clone, and registers it under its entity class for the
 * generic session methods. Because the configs are cloned, two sessions from the same DaoMaster
 * keep separate caches of loaded entities.
 */
package com.ixtazo.minolix_sdk.old.data.database.dao.base;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.minolix_sdk.old.data.database.dao.ContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemMappingDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItemMapping;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the master's configs. Each owns the identity scope its DAO caches
     * entities in, and clear reaches those scopes through these fields.
     */
    private final DaoConfig contentPackageDaoConfig;
    private final DaoConfig contentPackagePublicationDaoConfig;
    private final DaoConfig publicationPageDaoConfig;
    private final DaoConfig publicationPageContentDaoConfig;
    private final DaoConfig publicationPageContentItemDaoConfig;
    private final DaoConfig contentDaoConfig;
    private final DaoConfig contentItemDaoConfig;
    private final DaoConfig contentItemMappingDaoConfig;

    /**
     * Built once in the constructor and returned by the getters, so all callers of one session
     * share these DAO instances and their caches.
     */
    private final ContentPackageDao contentPackageDao;
    private final ContentPackagePublicationDao contentPackagePublicationDao;
    private final PublicationPageDao publicationPageDao;
    private final PublicationPageContentDao publicationPageContentDao;
    private final PublicationPageContentItemDao publicationPageContentItemDao;
    private final ContentDao contentDao;
    private final ContentItemDao contentItemDao;
    private final ContentItemMappingDao contentItemMappingDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope per session, since initializing the master's own config
        // would let every session share one cache. The lookup assumes DaoMaster registered the
        // class; a missing entry throws a NullPointerException on clone.
        contentPackageDaoConfig = daoConfigMap.get(ContentPackageDao.class).clone();
        contentPackageDaoConfig.initIdentityScope(type);

        contentPackagePublicationDaoConfig = daoConfigMap.get(ContentPackagePublicationDao.class).clone();
        contentPackagePublicationDaoConfig.initIdentityScope(type);

        publicationPageDaoConfig = daoConfigMap.get(PublicationPageDao.class).clone();
        publicationPageDaoConfig.initIdentityScope(type);

        publicationPageContentDaoConfig = daoConfigMap.get(PublicationPageContentDao.class).clone();
        publicationPageContentDaoConfig.initIdentityScope(type);

        publicationPageContentItemDaoConfig = daoConfigMap.get(PublicationPageContentItemDao.class).clone();
        publicationPageContentItemDaoConfig.initIdentityScope(type);

        contentDaoConfig = daoConfigMap.get(ContentDao.class).clone();
        contentDaoConfig.initIdentityScope(type);

        contentItemDaoConfig = daoConfigMap.get(ContentItemDao.class).clone();
        contentItemDaoConfig.initIdentityScope(type);

        contentItemMappingDaoConfig = daoConfigMap.get(ContentItemMappingDao.class).clone();
        contentItemMappingDaoConfig.initIdentityScope(type);

        // Each DAO takes its config's identity scope when constructed, so initIdentityScope must
        // already have run on that config, as it has above.
        contentPackageDao = new ContentPackageDao(contentPackageDaoConfig, this);
        contentPackagePublicationDao = new ContentPackagePublicationDao(contentPackagePublicationDaoConfig, this);
        publicationPageDao = new PublicationPageDao(publicationPageDaoConfig, this);
        publicationPageContentDao = new PublicationPageContentDao(publicationPageContentDaoConfig, this);
        publicationPageContentItemDao = new PublicationPageContentItemDao(publicationPageContentItemDaoConfig, this);
        contentDao = new ContentDao(contentDaoConfig, this);
        contentItemDao = new ContentItemDao(contentItemDaoConfig, this);
        contentItemMappingDao = new ContentItemMappingDao(contentItemMappingDaoConfig, this);

        // Maps each entity class to its DAO, so session-level calls such as insert(entity) or
        // load(Class, key) find the right DAO. An entity class not registered here is unknown to
        // them.
        registerDao(ContentPackage.class, contentPackageDao);
        registerDao(ContentPackagePublication.class, contentPackagePublicationDao);
        registerDao(PublicationPage.class, publicationPageDao);
        registerDao(PublicationPageContent.class, publicationPageContentDao);
        registerDao(PublicationPageContentItem.class, publicationPageContentItemDao);
        registerDao(Content.class, contentDao);
        registerDao(ContentItem.class, contentItemDao);
        registerDao(ContentItemMapping.class, contentItemMappingDao);
    }

    /**
     * Drops cached entities only, and database rows are untouched. Objects already handed out stay
     * usable, but the next load of the same key builds a new object, so two copies of one row can
     * then exist.
     */
    public void clear() {
        contentPackageDaoConfig.getIdentityScope().clear();
        contentPackagePublicationDaoConfig.getIdentityScope().clear();
        publicationPageDaoConfig.getIdentityScope().clear();
        publicationPageContentDaoConfig.getIdentityScope().clear();
        publicationPageContentItemDaoConfig.getIdentityScope().clear();
        contentDaoConfig.getIdentityScope().clear();
        contentItemDaoConfig.getIdentityScope().clear();
        contentItemMappingDaoConfig.getIdentityScope().clear();
    }

    public ContentPackageDao getContentPackageDao() {
        return contentPackageDao;
    }

    public ContentPackagePublicationDao getContentPackagePublicationDao() {
        return contentPackagePublicationDao;
    }

    public PublicationPageDao getPublicationPageDao() {
        return publicationPageDao;
    }

    public PublicationPageContentDao getPublicationPageContentDao() {
        return publicationPageContentDao;
    }

    public PublicationPageContentItemDao getPublicationPageContentItemDao() {
        return publicationPageContentItemDao;
    }

    public ContentDao getContentDao() {
        return contentDao;
    }

    public ContentItemDao getContentItemDao() {
        return contentItemDao;
    }

    public ContentItemMappingDao getContentItemMappingDao() {
        return contentItemMappingDao;
    }
}
