/*
 * Robolectric tests of the kit's public lifecycle. They check that initialize opens the database,
 * writes settings and starts the logger, and that it refuses a second call or a missing
 * background-download configuration. They also check that stored editions are reported, counted
 * and deleted through main-thread callbacks, and that initialize removes editions older than the
 * configured archive days. Every test follows the same order: SdkSetup.reset in @Before,
 * SdkSetup.configure, then ReplicaReaderKit.initialize. Rows are written with
 * SdkSetup.storeEdition and page files with pageFiles, so the kit's queries see both the database
 * and the disk.
 */
package com.ixtazo.minolix_sdk.exposed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.minolix.sdk.logging.MinolixLogger;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.minolix_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoMaster;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReplicaReaderKitTest {

    /**
     * The Robolectric application context. The SDK calls and the path helpers both use it, so they
     * resolve the same database and files directories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierSdk() throws Exception {
        // Resetting is needed because initialize throws once an instance exists (see the last
        // assertion of the first test), and the singletons would otherwise survive from an earlier
        // test.
        SdkSetup.reset();
    }

    /** The publication's folder with one page file in it, as the download writes them. */
    private File pageFiles(long publicationId) throws Exception {
        // The id is cast to int because the helper takes an int; the ids used here (10, 20) fit
        // easily.
        File folder = PublicationHelper.publicationFilePathForPublicationID((int) publicationId, context);
        // mkdirs returns false when the folder already exists, so calling this twice for the same
        // publication fails the test.
        assertTrue(folder.mkdirs());
        // The file is named after the page id publicationId * 10 + 1, the first page storeEdition
        // marks downloaded; for publication 10 that gives Pdf-101.pdf.
        assertTrue(new File(folder, "Pdf-" + (publicationId * 10 + 1) + ".pdf").createNewFile());
        return folder;
    }

    private static Date daysAgo(int days) {
        // The date is measured back from the current clock, so with validArchiveDays 7, daysAgo(8)
        // is past the limit and daysAgo(6) is within it.
        return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    }

    @Test
    public void initializeOpensTheDatabaseWritesSettingsAndStartsTheLogger() {
        // The 7 passed here is read back from the preferences further down, which shows initialize
        // copies the configured archive days into them.
        SdkSetup.configure(context, 7);
        ReplicaReaderKit.initialize(context);

        assertTrue(MinolixSDKInternal.getInstance().getDaoSession().getDatabase().isOpen());
        assertTrue(context.getDatabasePath(context.getString(R.string.database_name)).exists());
        SharedPreferences prefs = context.getSharedPreferences(TWPreferencesHelper.PREFS_NAME, 0);
        // The preferred reader is stored as the ordinal of the PDF mode; the -1 default makes the
        // assertion fail if initialize never wrote the key.
        assertEquals(TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), prefs.getInt("UD_PREFERED_READER", -1));
        // The default true means only a false actually written by initialize passes.
        assertFalse(prefs.getBoolean(TWPreferencesHelper.UserPrefs.APP_FIRST_START, true));
        assertEquals(7, TWPreferencesHelper.getValidArchiveDays(context));
        assertTrue(new File(context.getFilesDir(), "update_info_file").length() > 0);

        // Logging works only after initialize; ShadowLog captures it under the tag "generic", and
        // get(0) relies on nothing else having logged to that tag in this test.
        MinolixLogger.generic.info("SDK ready");
        assertEquals("SDK ready", ShadowLog.getLogsForTag("generic").get(0).msg);

        // A second initialize on the same process state throws instead of replacing the instance.
        IllegalStateException again = assertThrows(IllegalStateException.class, () -> ReplicaReaderKit.initialize(context));
        assertEquals("MinolixSDK already initialized", again.getMessage());
    }

    @Test
    public void initializeWithoutAConfigurationFailsAndKeepsNoInstance() {
        SdkSetup.configure(context, 7);
        // configure sets all four configurations; nulling just this one isolates the check for a
        // missing background-download configuration.
        ReplicaReaderConfigurator.getInstance().setReplicaBackgroundDownloadConfiguration(null);

        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> ReplicaReaderKit.initialize(context));
        assertTrue(missing.getMessage().startsWith("There is no ReplicaBackgroundDownloadConfiguration object configured"));
        // The failed initialize must leave both the public and the internal singleton unset, so
        // each getInstance throws.
        assertThrows(IllegalStateException.class, ReplicaReaderKit::getInstance);
        assertThrows(IllegalStateException.class, MinolixSDKInternal::getInstance);
    }

    @Test
    public void storedPublicationIsReportedAndDeletedWithCallbacksOnTheMainThread() throws Exception {
        SdkSetup.configure(context, 7);
        ReplicaReaderKit.initialize(context);
        ReplicaReaderKit kit = ReplicaReaderKit.getInstance();
        DaoSession session = MinolixSDKInternal.getInstance().getDaoSession();
        // Both editions are stored after initialize, so its archive pass never sees them; package
        // 1 with publication 10 dated yesterday, package 2 with publication 20 two days ago.
        SdkSetup.storeEdition(session, 1, 10, daysAgo(1));
        SdkSetup.storeEdition(session, 2, 20, daysAgo(2));
        File folder10 = pageFiles(10);
        File folder20 = pageFiles(20);
        // OpenSession stores the covers' bucket
        TWPreferencesHelper.saveStringValue(context, "https://127.0.0.1:1/free/", "UD_FREECONTENTBUCKETURL");

        List<DownloadedPublication> downloaded = kit.getDownloadedPublications();
        assertEquals(2, downloaded.size());
        // The test relies on package 1 being first in the returned list.
        DownloadedPublication first = downloaded.get(0);
        assertEquals(1, first.getContentPackageId());
        assertEquals(10, first.getPublicationId());
        assertEquals("daily", first.getDownloadToken());
        // The path joins the bucket, data/<contentPackageId>/covers/ and Preview-MEDIUM- with the
        // 501 that storeEdition passes in its publication row; the query value after t= is not
        // checked.
        assertTrue(first.getThumbnailPath().startsWith("https://127.0.0.1:1/free/data/1/covers/Preview-MEDIUM-501.jpg?t="));
        assertTrue(kit.isPublicationDownloaded(1, 10));
        // The check pairs package and publication, so publication 20 under package 1 is false even
        // though publication 20 is stored.
        assertFalse(kit.isPublicationDownloaded(1, 20));
        assertTrue(kit.isMainPublicationDownloaded(2));
        // Of the two pages storeEdition writes, only the first is flagged downloaded, and
        // pageFiles wrote one file, so the count is 1.
        assertEquals(1, kit.downloadedPagesCountForPublication(10));

        // Each callback records its ids and whether it ran on the main looper; the list is reused
        // for both delete calls.
        List<String> calledBack = new ArrayList<>();
        kit.deletePublication(1, 10, new DeletePublicationCallback() {
            @Override public void publicationDeleted(int contentPackageId, int publicationId) {
                calledBack.add(contentPackageId + "/" + publicationId + (Looper.myLooper() == Looper.getMainLooper()));
            }
            @Override public void publicationDeleteFailed(int contentPackageId, int publicationId, Throwable t) { calledBack.add("failed"); }
        });
        // The callback arrives through the main looper, which await idles while polling.
        SdkSetup.await(() -> !calledBack.isEmpty());
        // "1/10true" means ids 1 and 10 with the callback on the main thread.
        assertEquals("1/10true", calledBack.get(0));
        assertFalse(folder10.exists());
        assertFalse(kit.isPublicationDownloaded(1, 10));
        assertEquals(0, kit.downloadedPagesCountForPublication(10));
        // Only package 2 remains after the single delete.
        assertEquals(1, kit.getDownloadedPublications().size());

        kit.deleteAllPublications(new DeleteAllPublicationsCallback() {
            @Override public void allPublicationsDeleted() { calledBack.add("all" + (Looper.myLooper() == Looper.getMainLooper())); }
            @Override public void allPublicationsDeleteFailed(Throwable t) { calledBack.add("failed"); }
        });
        // Size 2 because the first entry came from deletePublication.
        SdkSetup.await(() -> calledBack.size() == 2);
        assertEquals("alltrue", calledBack.get(1));
        assertFalse(folder20.exists());
        assertTrue(kit.getDownloadedPublications().isEmpty());
        // Summing both counts checks that the package and page tables are both empty after
        // deleteAll.
        assertEquals(0, session.getContentPackageDao().count() + session.getPublicationPageDao().count());
    }

    @Test
    public void initializeArchivesEditionsOlderThanTheValidArchiveDays() throws Exception {
        SdkSetup.configure(context, 7);
        // Rows are written before initialize through the same database name, so initialize opens a
        // database that already holds them.
        SQLiteDatabase database = new DaoMaster.DevOpenHelper(context, context.getString(R.string.database_name), null).getWritableDatabase();
        // 8 days old is past the 7 valid archive days and 6 days is within them.
        SdkSetup.storeEdition(new DaoMaster(database).newSession(), 1, 10, daysAgo(8));
        SdkSetup.storeEdition(new DaoMaster(database).newSession(), 2, 20, daysAgo(6));
        // The helper's connection is closed before initialize opens the same file.
        database.close();
        File old = pageFiles(10);
        File recent = pageFiles(20);

        ReplicaReaderKit.initialize(context);

        // The archive runs after initialize returns, so the test polls until publication 10 is
        // gone.
        SdkSetup.await(() -> !ReplicaReaderKit.getInstance().isPublicationDownloaded(1, 10));
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(ReplicaReaderKit.getInstance().isMainPublicationDownloaded(2));
        // Only package 2's row is left.
        assertEquals(1, MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().count());
    }
}
