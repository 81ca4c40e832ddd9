/*
 * Opens the greenDAO database the way the SDK does and checks that its entities' relations,
 * updates and deletes behave and that entities without a session refuse relation access.
 * storePackage writes one package, one publication, two pages, their contents, a content item and
 * its mapping in a single transaction, then clears the session cache so later reads come from the
 * database. Each test gets a new session in setUp, and the database is closed after it.
 */
package com.ixtazo.minolix_sdk.old.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemMappingDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoMaster;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.daoless.PublicationPageDaoLess;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItemMapping;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.DaoException;

@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {

    private DaoSession session;

    @Before
    public void openLikeMinolixSDKInternal() {
        Context context = RuntimeEnvironment.getApplication();
        // The database name comes from the SDK's string resources; getWritableDatabase creates the
        // schema when it is missing.
        SQLiteDatabase database = new DaoMaster.DevOpenHelper(context, context.getString(R.string.database_name), null).getWritableDatabase();
        session = new DaoMaster(database).newSession();
    }

    @After
    public void close() {
        session.getDatabase().close();
    }

    private void storePackage() {
        session.runInTx(() -> {
            ContentPackage contentPackage = new ContentPackage(7);
            contentPackage.setContentPackageName("Edition");
            contentPackage.setContentPackageFormat("Daily");
            contentPackage.setPaymentMethod("Subscription");
            contentPackage.setOrderId(42);
            session.getContentPackageDao().insert(contentPackage);
            // Publication 70 belongs to package 7, as the to-many query for package 7 below
            // confirms.
            session.getContentPackagePublicationDao().insert(new ContentPackagePublication(70, "Main", 0, 1, "Main", null, true, true, false, 2, null, true, false, 7, null, 0));
            session.getPublicationPageDao().insert(new PublicationPage(702, 2, "2", null, null, "Sport", true, null, null, 70));
            // Page 702 is inserted before 701, yet the relation read below returns 701 first, so
            // its order does not follow insertion.
            session.getPublicationPageDao().insert(new PublicationPage(701, 1, "1", null, null, "News", true, null, null, 70));
            session.getPublicationPageContentDao().insert(new PublicationPageContent(2, 900, 70, 0, 0, 10, 10, 701, 2));
            // The content with ContentID 900 is inserted first, yet getPagecontent returns the one
            // with ContentID 901 first.
            session.getPublicationPageContentDao().insert(new PublicationPageContent(1, 901, 70, 0, 10, 10, 10, 701, 1));
            session.getPublicationPageContentItemDao().insert(new PublicationPageContentItem(5, 900, 9001, 70, 0, 0, 5, 5, null, 701));
            session.getContentDao().insert(new Content(900, "News", 70));
            ContentItem text = new ContentItem(9001);
            text.setContentType("ContentItemText");
            // A body holding only a space inside a paragraph counts as empty for hasEmptyHtmlBody,
            // as asserted below.
            text.setHtmlText("<p> </p>");
            text.setContentID(900L);
            session.getContentItemDao().insert(text);
            ContentItemMapping mapping = new ContentItemMapping();
            mapping.setContentItemID(9001);
            mapping.setPublicationPageContentItemID(5);
            mapping.setPublicationID(70);
            session.getContentItemMappingDao().insertOrReplace(mapping);
            // With its id cleared the same mapping is written again, and the query below still
            // expects a single row for that content-item area.
            mapping.setId(null);
            session.getContentItemMappingDao().insertOrReplace(mapping);
        });
        // Clearing the identity scope drops the cached objects, so the reads below are rebuilt
        // from the database.
        session.clear();
    }

    @Test
    public void storesReadsUpdatesAndDeletesAContentPackage() throws Exception {
        storePackage();

        // Entities from a query are attached to the session, which is what lets getPublications
        // resolve.
        ContentPackage contentPackage = session.getContentPackageDao().queryBuilder().list().get(0);
        ContentPackagePublication publication = contentPackage.getPublications().get(0);
        List<PublicationPage> pages = publication.getPages();
        assertEquals(701, pages.get(0).getPublicationPageID());
        assertEquals(901, pages.get(0).getPagecontent().get(0).getContentID());
        PublicationPageContentItem area = pages.get(0).getPageContentItems().get(0);
        List<ContentItemMapping> mappings = session.getContentItemMappingDao().queryBuilder()
                .where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(area.getPublicationPageContentItemID())).list();
        assertEquals(1, mappings.size());
        ContentItem item = session.getContentItemDao().load(mappings.get(0).getContentItemID());
        assertEquals(900, session.getContentDao().load(item.getContentID()).getContentID());
        assertTrue(item.hasEmptyHtmlBody());

        // the cached to-many queries are reached from other threads too
        List<Object> fromThread = new ArrayList<>();
        Thread thread = new Thread(() -> {
            try {
                // Failures are stored in the list rather than thrown, so they show up in the
                // equality check below instead of dying with the thread.
                fromThread.add(session.getContentPackagePublicationDao()._queryContentPackage_Publications(7).size());
                fromThread.add(session.getPublicationPageDao()._queryContentPackagePublication_Pages(70).size());
            } catch (RuntimeException e) {
                fromThread.add(e);
            }
        });
        thread.start();
        thread.join();
        // One publication for package 7 and two pages for publication 70, both still present at
        // this point.
        assertEquals(List.of(1, 2), fromThread);

        // a package read by a query and updated keeps its payment method and order
        contentPackage.setContentPackageDownloaded(true);
        contentPackage.update();
        session.runInTx(() -> {
            publication.setRead(true);
            publication.update();
            // Index 1 is page 702, since 701 comes first; the delete commits with the publication
            // update in one transaction.
            pages.get(1).delete();
        });
        // Cleared again so the reload below reads the committed rows, not the objects just
        // changed.
        session.clear();
        ContentPackage reloaded = session.getContentPackageDao().load(7L);
        assertEquals("Subscription", reloaded.getPaymentMethod());
        assertEquals(42, reloaded.getOrderId());
        assertTrue(reloaded.getContentPackageDownloaded());
        assertTrue(reloaded.getPublications().get(0).getRead());
        assertEquals(1, reloaded.getPublications().get(0).getPages().size());
        assertNull(session.getPublicationPageDao().load(702L));
    }

    @Test
    public void entitiesWithoutSessionThrow() {
        // Entities built with new and never loaded or inserted have no session, so relation access
        // and update throw DaoException.
        assertThrows(DaoException.class, () -> new ContentPackage(7).getPublications());
        assertThrows(DaoException.class, () -> new ContentPackagePublication(70).update());

        storePackage();
        PublicationPage page = session.getPublicationPageDao().load(701L);
        // The copy is separate from the loaded page: changing its number leaves the page at 1, and
        // it cannot resolve relations.
        PublicationPageDaoLess copy = PublicationPageDaoLess.create(page);
        copy.setPageNumber(5);
        assertEquals(1, page.getPageNumber());
        assertThrows(DaoException.class, copy::getPagecontent);
    }
}
