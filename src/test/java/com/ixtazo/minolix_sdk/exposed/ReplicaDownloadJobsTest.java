/*
 * Drives the SDK's download jobs under Robolectric against the local API server that
 * ReplicaApiStandInRule runs for each test. Setup configures the SDK from a bundled JSON asset,
 * with only apiUrl redirected to that server. It then registers a listener that turns every
 * download callback into a string in events. Each test starts downloads through ReplicaReaderKit
 * and waits with SdkSetup.await while the main looper is idled. It then checks the recorded
 * events, the DAO rows, the files on disk and what the server saw. Teardown drains AsyncTask's
 * serial executor and clears the SDK's singletons, so no test inherits another's SDK state.
 */
package com.ixtazo.minolix_sdk.exposed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyberia.Config;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minolix.sdk.logging.MinolixLogger;
import com.minolix.sdk.logging.model.MinolixLog;
import com.minolix.sdk.logging.transporter.LogTransporter;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaBackgroundDownloadConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderStyle;
import com.ixtazo.minolix_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.minolix_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.listener.impl.ReplicaDownloadListenerAdapter;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.model.download.DownloadPublicationStatusHistory;
import com.ixtazo.minolix_sdk.old.api.model.download.TWDownloadData;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.ObjectSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import replica.standin.ReplicaApiStandIn;
import replica.standin.ReplicaApiStandInRule;

/** The SDK's download jobs against the replica API stand-in, configured as the React Native module configures the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ReplicaDownloadJobsTest {

    /**
     * The rule's server.apiUrl() is used as a prefix to which paths such as bucket/data/ are
     * appended directly, with no separator added.
     */
    @Rule
    public final ReplicaApiStandInRule server = new ReplicaApiStandInRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Ordered record of every recorder callback, as strings such as "progress 0.33", "page 1/3",
     * "downloaded cp/pub" or "failed cp: message"; tests compare it whole or look at its last
     * entry.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The failure form keeps only the content package id and the exception message, so the
     * publication id of a failed download is not recorded.
     */
    private final ReplicaDownloadListener recorder = new ReplicaDownloadListener() {
        @Override public void onPublicationDownloadProgressChanged(int cp, int pub, float progress) { events.add("progress " + progress); }
        @Override public void onPublicationPageDownloaded(int cp, int pub, int page, int pages) { events.add("page " + page + "/" + pages); }
        @Override public void onPublicationDownloaded(int cp, int pub) { events.add("downloaded " + cp + "/" + pub); }
        @Override public void onPublicationDownloadFailed(int cp, int pub, ReplicaReaderException e) { events.add("failed " + cp + ": " + e.getMessage()); }
    };

    @Before
    public void initializeAsTheReactNativeModuleDoes() throws Exception {
        // Clears singletons first, so the configuration below goes into a fresh
        // ReplicaReaderConfigurator and not one a previous test left behind.
        SdkSetup.reset();
        // a device on Wi-Fi: the platform names its networks, which the SDK checks before a CDN download
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkInfo has no public setter for its type name, so the private mTypeName field is
        // written by reflection: the Wi-Fi entry becomes "WIFI", every other entry "MOBILE".
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // the React Native module's configuration: its asset, with apiUrl pointing at this test's stand-in
        Config config = new Gson().fromJson(new InputStreamReader(context.getAssets().open("replicasdk.android.json"), StandardCharsets.UTF_8), Config.class);
        // All four configurations are set before ReplicaReaderKit.initialize, as an app does
        // before initializing.
        ReplicaReaderConfigurator configurator = ReplicaReaderConfigurator.getInstance();
        // Only apiUrl departs from the asset, so every API request of this test goes to the rule's
        // server.
        configurator.setReplicaApiConfiguration(new ReplicaApiConfiguration.Builder().brand(config.getBrand())
                .brandProduct(config.getBrandProduct()).apiUrl(server.apiUrl()).accessToken(config.getAccessToken())
                .regionToken(config.getRegion()).subscriptionType(config.getSubscriptionType()).build());
        configurator.setReplicaReaderConfiguration(new ReplicaReaderConfiguration.Builder().languageCode(config.getLanguageCode()).build(context));
        // articleTemplatePath is given here and not taken from the asset.
        configurator.setReplicaReaderStyle(new ReplicaReaderStyle.Builder().newspaperWidth(config.getNewspaperWidth())
                .newspaperHeight(config.getNewspaperHeight()).articleTemplatePath("article/article_template.css").build());
        // the module passes 0 for these strings (it starts no background download); the worker shows them
        configurator.setReplicaBackgroundDownloadConfiguration(new ReplicaBackgroundDownloadConfiguration.Builder()
                .notificationChannelNameResId(android.R.string.ok).notificationTitleResId(android.R.string.ok)
                .notificationContentResId(android.R.string.ok).build());
        // The recorder is added right after initialize and before any test starts a download, so
        // no callback is missed.
        ReplicaReaderKit.initialize(context);
        ReplicaReaderKit.getInstance().addDownloadListener(recorder);
    }

    @After
    public void forgetSdk() throws Exception {
        // the SDK's AsyncTasks (confirmations) run one after another and wait for answers delivered on the main looper:
        // let them finish before the stand-in stops, or the next test's tasks queue behind them
        AtomicBoolean drained = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs, and
        // the flag turns true, only after every SDK task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        // await also idles the main looper, which delivers the answers those tasks wait for;
        // without that idling the drain would not complete and await would time out.
        SdkSetup.await(drained::get);
        // The reset comes after the drain, so tasks still running see the SDK they were started
        // with.
        SdkSetup.reset();
    }

    /**
     * Gives an empty string when nothing was recorded, so conditions such as
     * lastEvent().startsWith(...) are false instead of throwing on an empty list.
     */
    private String lastEvent() {
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    @Test
    public void foregroundDownloadsAreReportedStoredAndDeleted() throws Exception {
        ReplicaReaderKit kit = ReplicaReaderKit.getInstance();
        // The rule's ids are long while the kit's API takes int, hence the casts.
        int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;
        int pub = (int) ReplicaApiStandInRule.FREE_PUBLICATION_ID;

        kit.downloadMainPublication(cp, DownloadType.FOREGROUND);
        // The currently downloading publication is expected to be set as soon as
        // downloadMainPublication returns, before any looper idling.
        assertEquals(cp, kit.currentlyDownloadingPublication().getContentPackageId());
        SdkSetup.await(() -> lastEvent().startsWith("downloaded"));
        // For the three-page edition each progress value precedes its page event and "downloaded"
        // comes last; progress is page/pages cut to two decimals, so 1/3 gives 0.33 and 2/3 gives
        // 0.66, not 0.67.
        assertEquals(Arrays.asList("progress 0.33", "page 1/3", "progress 0.66", "page 2/3", "progress 1.0", "page 3/3",
                "downloaded " + cp + "/" + pub), events);
        // Cleared once the download has finished.
        assertNull(kit.currentlyDownloadingPublication());
        assertTrue(kit.isMainPublicationDownloaded(cp));
        assertTrue(kit.isPublicationDownloaded(cp, pub));
        assertEquals(3, kit.downloadedPagesCountForPublication(pub));
        DaoSession db = MinolixSDKInternal.getInstance().getDaoSession();
        // The ContentPackage row keyed by cp also carries the downloaded flag.
        assertTrue(db.getContentPackageDao().load((long) cp).getContentPackageDownloaded());
        File folder = PublicationHelper.publicationFilePathForPublicationID(pub, context);
        // Every page row needs its PDF flag and two non-empty files, Pdf-<pageId>.pdf and
        // preview_<pageId>_thumb.png; File.length() is 0 for a missing file, so the > 0 check also
        // covers existence.
        for (PublicationPage page : db.getPublicationPageDao().loadAll()) {
            assertTrue(page.getPDFDownloaded());
            assertTrue(new File(folder, "Pdf-" + page.getPublicationPageID() + ".pdf").length() > 0);
            assertTrue(new File(folder, "preview_" + page.getPublicationPageID() + "_thumb.png").length() > 0);
        }
        assertTrue(new File(folder, "contentImage_85002.jpeg").length() > 0);
        List<DownloadedPublication> downloaded = kit.getDownloadedPublications();
        assertEquals(1, downloaded.size());
        assertEquals(pub, downloaded.get(0).getPublicationId());
        // The token stored with the downloaded publication equals the rule's REGION_TOKEN.
        assertEquals(ReplicaApiStandInRule.REGION_TOKEN, downloaded.get(0).getDownloadToken());
        // The thumbnail path is a URL on the rule's server, not a local file; startsWith leaves
        // room for anything after the file name.
        assertTrue(downloaded.get(0).getThumbnailPath().startsWith(server.apiUrl() + "bucket/data/" + cp + "/covers/Preview-MEDIUM-63001.jpg"));
        // iterator().next() takes the first download the server recorded, the only one so far in
        // this test, which the SDK's confirmation has moved to "confirmed".
        assertEquals("confirmed", server.standIn().downloads().values().iterator().next().status);

        // Both delete callbacks write to this one list: the single delete first, the delete-all
        // later, which is why the second await waits for size 2.
        List<String> deleted = new ArrayList<>();
        kit.deletePublication(cp, pub, new DeletePublicationCallback() {
            @Override public void publicationDeleted(int contentPackageId, int publicationId) { deleted.add("deleted " + publicationId); }
            @Override public void publicationDeleteFailed(int contentPackageId, int publicationId, Throwable t) { deleted.add("failed " + t); }
        });
        SdkSetup.await(() -> !deleted.isEmpty());
        assertEquals("deleted " + pub, deleted.get(0));
        // Deleting a publication removes its whole folder, not only the files in it.
        assertFalse(folder.exists());
        assertFalse(kit.isPublicationDownloaded(cp, pub));
        assertTrue(kit.getDownloadedPublications().isEmpty());

        // Clears events so lastEvent() cannot match the "downloaded" entry of the first download.
        events.clear();
        // downloadPublication with explicit ids brings the same edition back, so
        // deleteAllPublications has something to remove.
        kit.downloadPublication(cp, pub, DownloadType.FOREGROUND);
        SdkSetup.await(() -> lastEvent().startsWith("downloaded"));
        assertEquals(3, kit.downloadedPagesCountForPublication(pub));
        kit.deleteAllPublications(new DeleteAllPublicationsCallback() {
            @Override public void allPublicationsDeleted() { deleted.add("all deleted"); }
            @Override public void allPublicationsDeleteFailed(Throwable t) { deleted.add("failed " + t); }
        });
        SdkSetup.await(() -> deleted.size() == 2);
        assertEquals("all deleted", deleted.get(1));
        assertFalse(folder.exists());
        // After deleteAll, the main-publication flag is false and the page count is 0 rather than
        // an error.
        assertFalse(kit.isMainPublicationDownloaded(cp));
        assertEquals(0, kit.downloadedPagesCountForPublication(pub));
    }

    @Test
    public void refusedUnknownAndBrokenDownloadsEndInTheSdkErrorPath() throws Exception {
        ReplicaReaderKit kit = ReplicaReaderKit.getInstance();
        int paid = (int) ReplicaApiStandInRule.PAID_CONTENT_PACKAGE_ID;
        int free = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;

        // The paid package is refused: no download is recorded on the server, no downloaded flag
        // is set and no publication stays current.
        kit.downloadMainPublication(paid, DownloadType.FOREGROUND);
        SdkSetup.await(() -> events.size() == 1);
        assertEquals("failed " + paid + ": subscription not validated download refused", events.get(0));
        assertTrue(server.standIn().downloads().isEmpty());
        assertFalse(kit.isMainPublicationDownloaded(paid));
        assertNull(kit.currentlyDownloadingPublication());

        // 49999 is an id the server does not know; the failure message names it.
        kit.downloadMainPublication(49999, DownloadType.FOREGROUND);
        SdkSetup.await(() -> events.size() == 2);
        assertEquals("failed 49999: Download failed: edition 49999 was not found.", events.get(1));

        // From here requests under cdn/pdf/ are answered 500, so the free edition, which downloads
        // in the other tests, fails at its PDFs with the generic "The download failed." message.
        server.standIn().answerWithStatus("cdn/pdf/", 500);
        kit.downloadMainPublication(free, DownloadType.FOREGROUND);
        // Waits for a failure of this package specifically, since events already holds two
        // failures.
        SdkSetup.await(() -> lastEvent().startsWith("failed " + free));
        assertEquals("failed " + free + ": The download failed.", lastEvent());
        assertFalse(kit.isMainPublicationDownloaded(free));
        // The server sees the failed status separately from the listener call, hence its own
        // await.
        SdkSetup.await(() -> "failed".equals(server.standIn().downloads().values().iterator().next().status));
    }

    @Test
    public void downloadingADownloadedEditionAgainFetchesNoPageAgain() throws Exception {
        int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;
        ReplicaReaderKit.getInstance().downloadMainPublication(cp, DownloadType.FOREGROUND);
        SdkSetup.await(() -> lastEvent().startsWith("downloaded"));
        events.clear();
        // Request count before the second download; requests holds lines of the form "METHOD path
        // status".
        int before = server.standIn().requests().size();

        ReplicaReaderKit.getInstance().downloadMainPublication(cp, DownloadType.FOREGROUND);
        // Waits for either outcome, so a failure shows as an assertion mismatch and not a timeout.
        SdkSetup.await(() -> lastEvent().startsWith("downloaded") || lastEvent().startsWith("failed"));
        assertEquals("downloaded " + cp + "/" + ReplicaApiStandInRule.FREE_PUBLICATION_ID, lastEvent());
        // subList keeps only the second download's requests: the page list is fetched again, but
        // no PDF is.
        List<String> again = server.standIn().requests().subList(before, server.standIn().requests().size());
        assertTrue(again.toString(), again.contains("GET /cdn/xml/GetPublicationPages-52001.xml 200"));
        assertFalse(again.toString(), again.stream().anyMatch(request -> request.contains("/cdn/pdf/")));
    }

    @Test
    public void aRejectedOldConfirmationDoesNotFailTheNextDownload() throws Exception {
        int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;
        // a confirmation left from an earlier run, for a download the server does not know: its resend is rejected
        TWDownloadData old = new TWDownloadData(99999, "aborted", new DownloadPublicationStatusHistory("1", "Full", "Newspaper", "", ""), DownloadType.FOREGROUND);
        // Written with ObjectSerializer as an ArrayList under "saved_confirmations"; the test
        // passes only if the download still succeeds with that entry present.
        TWPreferencesHelper.saveStringValue(context, ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(old))), "saved_confirmations");

        ReplicaReaderKit.getInstance().downloadMainPublication(cp, DownloadType.FOREGROUND);
        SdkSetup.await(() -> lastEvent().startsWith("downloaded") || lastEvent().startsWith("failed"));
        // The old entry's rejection must not turn into this download's failure.
        assertEquals("downloaded " + cp + "/" + ReplicaApiStandInRule.FREE_PUBLICATION_ID, lastEvent());
    }

    @Test
    public void parallelRequestLeavesTheRunningDownloadCurrentAndTheLoggerEndsWithItsDownload() throws Exception {
        ReplicaReaderKit kit = ReplicaReaderKit.getInstance();
        int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;
        // For each failure, records its message and whether a download was current at that moment.
        List<String> currentWhenRefused = new ArrayList<>();
        kit.addDownloadListener(new ReplicaDownloadListenerAdapter() {
            @Override public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException exception) {
                currentWhenRefused.add(exception.getMessage() + " " + (kit.currentlyDownloadingPublication() != null));
            }
        });

        // The FOREGROUND call right after the background one is refused while the first runs, and
        // the refusal must leave the current publication set, hence "true".
        kit.downloadMainPublication(cp, DownloadType.CLIENT_MANAGED_BACKGROUND);
        kit.downloadMainPublication(cp, DownloadType.FOREGROUND);
        SdkSetup.await(() -> lastEvent().startsWith("downloaded"));
        assertEquals(Arrays.asList("Another download is already running. true"), currentWhenRefused);
        // Only the download that ran logs start and finish under the "download" tag; the refused
        // one logs neither.
        assertEquals(1, logs("Download Started"));
        assertEquals(1, logs("Download Finished"));

        // A third download of the already downloaded edition still reports "downloaded", but adds
        // no "Download Finished" log, so the count stays 1.
        kit.downloadMainPublication(cp, DownloadType.FOREGROUND);
        SdkSetup.await(() -> events.stream().filter(e -> e.startsWith("downloaded")).count() == 2);
        assertEquals(1, logs("Download Finished"));
    }

    private static long logs(String message) {
        // ShadowLog keeps every captured line for the test, so these are counts over all downloads
        // so far.
        return ShadowLog.getLogsForTag("download").stream().filter(l -> l.msg.contains(message)).count();
    }

    @Test
    public void backgroundDownloadRunsAsForegroundWorkWithProgressNotification() throws Exception {
        // PRESERVE_EXECUTORS keeps the given single-thread executor, so the worker runs off the
        // test thread while await idles the main looper.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor()).build(), WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        ReplicaReaderKit kit = ReplicaReaderKit.getInstance();
        int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;

        // A BACKGROUND download only enqueues work tagged AUTO_DOWNLOAD_TAG; nothing runs and no
        // event is recorded until its constraints are met.
        kit.downloadMainPublication(cp, DownloadType.BACKGROUND);
        WorkManager workManager = WorkManager.getInstance(context);
        List<WorkInfo> work = workManager.getWorkInfosByTag("AUTO_DOWNLOAD_TAG").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(events.isEmpty());
        // A second BACKGROUND request for the same package still leaves exactly one work item.
        kit.downloadMainPublication(cp, DownloadType.BACKGROUND);
        assertEquals(1, workManager.getWorkInfosByTag("AUTO_DOWNLOAD_TAG").get().size());

        // The test driver marks the work's constraints as met, which lets the enqueued work run.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.get(0).getId());
        SdkSetup.await(() -> workState(workManager, work.get(0).getId()).isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, workState(workManager, work.get(0).getId()));
        assertEquals("downloaded " + cp + "/" + ReplicaApiStandInRule.FREE_PUBLICATION_ID, lastEvent());
        assertTrue(kit.isMainPublicationDownloaded(cp));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The worker's notification channel replica_sdk_auto_download is created with low
        // importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("replica_sdk_auto_download").getImportance());
        // Notification id 1 carries the progress, which ends at 100.
        Notification progress = shadowOf(notifications).getNotification(1);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void backgroundDownloadOfAnEditionDownloadedMeanwhileEndsEvenWhenItsEndIsReportedFirst() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor()).build(), WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        ReplicaReaderKit kit = ReplicaReaderKit.getInstance();
        int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;
        // The background work is only enqueued, then a foreground download completes the same
        // edition before the work runs.
        kit.downloadMainPublication(cp, DownloadType.BACKGROUND);
        kit.downloadMainPublication(cp, DownloadType.FOREGROUND);
        SdkSetup.await(() -> lastEvent().startsWith("downloaded"));
        // the worker's download ends at once; its end is reported, to a listener added after the worker's, before the worker has logged its start
        List<String> reported = new CopyOnWriteArrayList<>();
        // Added after the foreground download, so the next "Download Started" log is the worker's;
        // the transporter adds a listener there and blocks the logging thread until that listener
        // hears "downloaded". The end is thus reported before the worker's start log returns, and
        // the work must still reach SUCCEEDED.
        MinolixLogger.addTransporter("endBeforeStartLogged", new LogTransporter() {
            @Override public void initialize(Context context) { }
            @Override public void transport(MinolixLog log) {
                if (!"Download Started".equals(log.message)) return;
                kit.addDownloadListener(new ReplicaDownloadListenerAdapter() {
                    @Override public void onPublicationDownloaded(int contentPackageId, int publicationId) { reported.add("downloaded"); }
                });
                // At most 400 waits of 25 ms, about 10 s, ending early once the listener has
                // reported.
                for (int i = 0; i < 400 && reported.isEmpty(); i++) LockSupport.parkNanos(25_000_000);
            }
        }, context);

        WorkManager workManager = WorkManager.getInstance(context);
        // The only AUTO_DOWNLOAD_TAG work is the one enqueued above.
        UUID work = workManager.getWorkInfosByTag("AUTO_DOWNLOAD_TAG").get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work);
        SdkSetup.await(() -> workState(workManager, work).isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, workState(workManager, work));
    }

    /**
     * The WorkInfo future's get() throws checked exceptions; wrapping them in AssertionError lets
     * this be called inside await's lambda.
     */
    private static WorkInfo.State workState(WorkManager workManager, UUID id) {
        try {
            return workManager.getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loggingFromProfileValuesReachesKinesisAndOpeningReportsTheNewspaper() throws Exception {
        MockWebServer kinesis = new MockWebServer();
        List<String> logged = new CopyOnWriteArrayList<>();
        // Decodes each record's base64 Data to JSON and records "<StreamName> <whether
        // Authorization holds the expected credential> <message>".
        kinesis.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                JsonArray accepted = new JsonArray();
                for (JsonElement record : body.getAsJsonArray("Records")) {
                    JsonObject log = JsonParser.parseString(new String(Base64.decode(record.getAsJsonObject().get("Data").getAsString(),
                            Base64.DEFAULT), StandardCharsets.UTF_8)).getAsJsonObject();
                    logged.add(body.get("StreamName").getAsString() + " " + request.getHeader("Authorization").contains("Credential=standin-access-key-id/")
                            + " " + log.get("message").getAsString());
                    JsonObject result = new JsonObject();
                    // Each record is accepted with an ascending sequence number, and
                    // FailedRecordCount is 0, so no record is reported failed.
                    result.addProperty("SequenceNumber", String.valueOf(logged.size()));
                    accepted.add(result);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("FailedRecordCount", 0);
                answer.add("Records", accepted);
                return new MockResponse().setBody(answer.toString());
            }
        });
        kinesis.start();
        // The endpoint goes in a system property, cleared in finally along with the server
        // shutdown so no later test inherits it.
        System.setProperty("kinesis.endpoint", kinesis.url("/").toString());
        try {
            // GetProfileValues answered at initialize: the SDK decrypts the logging token and adds the Kinesis transporter
            SdkSetup.await(() -> ShadowLog.getLogsForTag("MinolixLogger").stream().anyMatch(l -> l.msg.endsWith("KinesisLogTransporter")));
            int cp = (int) ReplicaApiStandInRule.FREE_CONTENT_PACKAGE_ID;
            int pub = (int) ReplicaApiStandInRule.FREE_PUBLICATION_ID;
            // This download's Download Started and Finished logs must both arrive through the
            // transporter with the expected credential.
            ReplicaReaderKit.getInstance().downloadMainPublication(cp, DownloadType.CLIENT_MANAGED_BACKGROUND);
            SdkSetup.await(() -> logged.contains("standin-log-stream true Download Finished"));
            assertTrue(logged.contains("standin-log-stream true Download Started"));

            ReaderAnalyticsManager.getInstance().trackOpenPublication(cp, pub);
            // Opening a publication sends a report to the rule's server; only the first report is
            // checked, and closing is tracked once it has arrived.
            SdkSetup.await(() -> !server.standIn().reports().isEmpty());
            ReaderAnalyticsManager.getInstance().trackClosePublication();
            ReplicaApiStandIn.Report report = server.standIn().reports().get(0);
            assertTrue(report.knownSession);
            assertEquals(cp, report.body.get("contentPackageId").getAsInt());
            assertEquals(pub, report.body.get("publicationId").getAsInt());
            assertEquals("Main", report.body.get("publicationType").getAsString());
        } finally {
            System.clearProperty("kinesis.endpoint");
            kinesis.shutdown();
        }
    }
}
