/*
 * Drives the replica module end to end under Robolectric, the way the JavaScript app would. Each
 * test gets a fresh host that builds the module through its package and starts the local API.
 * Promise results are read through host.call, and results that arrive as device events are awaited
 * with host.awaitEvent. The tests cover configuration setters and getters, a free download with
 * progress and status events, a refused paid download, deleting one or all publications, a second
 * download while one runs, a module recreated on reload, and opening the reader.
 */
package com.cyberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderConfiguration;
import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import reactnative.host.ReactNativeHostParts;

/** The replica module as React Native loads it from its package, called as the JavaScript app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReactNativeHostParts.ShadowArguments.class, ReactNativeHostParts.ShadowHybridData.class,
        ReactNativeHostParts.ShadowNativeMap.class, ReactNativeHostParts.ShadowReadableNativeMap.class,
        ReactNativeHostParts.ShadowWritableNativeMap.class, ReactNativeHostParts.ShadowNativeArray.class,
        ReactNativeHostParts.ShadowReadableNativeArray.class, ReactNativeHostParts.ShadowWritableNativeArray.class})
public class MinolixReactNativeReplicaSdkModuleTest {

    // Per the assertions below, downloading FREE_PACKAGE's main publication resolves to
    // FREE_PUBLICATION, while the paid pair is refused.
    private static final int FREE_PACKAGE = 41001;
    private static final int FREE_PUBLICATION = 52001;
    private static final int PAID_PACKAGE = 41002;
    private static final int PAID_PUBLICATION = 52002;

    private ReplicaSdkHost host;
    private MinolixReactNativeReplicaSdkModule module;

    @Before
    public void loadPackage() throws Exception {
        // A new host per test resets the SDK and starts the API, so no download or setting carries
        // over between tests.
        host = new ReplicaSdkHost();
        module = host.module;
    }

    @After
    public void stopHost() throws Exception {
        // Stops the API and resets the SDK even after a failed test.
        host.close();
    }

    // Starts a download of the free package's main publication and returns the data of the first
    // status event this host has not yet handed out.
    private Map<String, Object> downloadFree() throws InterruptedException {
        module.downloadMainPublication(FREE_PACKAGE);
        return host.awaitEvent(Event.DOWNLOAD_STATUS.getName()).data;
    }

    @Test
    public void settersRebuildTheConfigurationAndGettersResolveIt() {
        // The region token can be read before any setter runs.
        assertEquals("standin-region", host.call(module::getRegionToken));
        // Each setter rebuilds the SDK configuration. The getters below read it back through
        // promises, and the language and colours are checked on the configurator singleton itself.
        module.setAccessToken("reader-token");
        module.setLanguageCode("en");
        module.setTwoPagesEnabled(true);
        module.setDaysToArchive(3);
        module.setAlbVoiceOverEnabled(true);
        module.setMainColor("#FF0000");
        module.setReaderBackgroundColor("#00FF00");

        assertEquals("reader-token", host.call(module::getAccessToken));
        assertEquals("standin-region", host.call(module::getRegionToken));
        assertEquals(true, host.call(module::getTwoPagesEnabled));
        assertEquals(3, host.call(module::getDaysToArchive));
        assertEquals(true, host.call(module::getAlbVoiceOverEnabled));
        ReplicaReaderConfiguration reader = ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration();
        assertEquals("en", reader.getLanguageCode());
        // "#FF0000" parsed to an ARGB int equals Color.RED, and "#00FF00" equals Color.GREEN.
        assertEquals(Color.RED, ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor());
        assertEquals(Color.GREEN, ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getBackgroundColor());
        // a colour JS gets wrong throws back to JS and leaves the style as it was
        assertThrows(IllegalArgumentException.class, () -> module.setMainColor("#12345"));
        assertEquals(Color.RED, ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor());
    }

    @Test
    public void freePackageDownloadsWithProgressAndStatusEvents() throws Exception {
        module.downloadMainPublication(FREE_PACKAGE);
        // Read right after the call, before any event has been awaited, the package is still
        // reported as downloading.
        assertEquals(FREE_PACKAGE, host.call(module::currentlyDownloading));
        Map<String, Object> status = host.awaitEvent(Event.DOWNLOAD_STATUS.getName()).data;

        // Ids are compared as double because React Native maps carry every number as a double.
        assertEquals(Map.of("status", "success", "contentPackageId", (double) FREE_PACKAGE,
                "publicationId", (double) FREE_PUBLICATION), status);
        List<ReplicaSdkHost.Event> progress = host.named(Event.DOWNLOAD_PROGRESSION.getName());
        // The last progress event reports completion as 1.0, and even the first one already names
        // the resolved publication.
        assertEquals(1.0, progress.get(progress.size() - 1).data.get("progress"));
        assertEquals((double) FREE_PUBLICATION, progress.get(0).data.get("publicationId"));
        // Once the status event has arrived, nothing is downloading and currentlyDownloading
        // resolves 0.
        assertEquals(0, host.call(module::currentlyDownloading));
        assertEquals(true, host.call(p -> module.isPublicationDownloaded(FREE_PACKAGE, FREE_PUBLICATION, p)));
        // listDownloadedPublications declares a checked exception, which a Consumer lambda cannot
        // throw, so it is rethrown as an AssertionError that fails the test.
        List<?> listed = (List<?>) host.call(p -> {
            try {
                module.listDownloadedPublications(p);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only one publication is stored, since the host started from a reset SDK.
        assertEquals(1, listed.size());
        Map<?, ?> publication = (Map<?, ?>) listed.get(0);
        assertEquals((double) FREE_PACKAGE, publication.get("contentPackageId"));
        assertEquals((double) FREE_PUBLICATION, publication.get("publicationId"));
    }

    @Test
    public void paidPackageDownloadFailsWithAStatusEvent() throws Exception {
        // Downloads a specific publication rather than a package's main one.
        module.downloadPublication(PAID_PACKAGE, PAID_PUBLICATION);
        Map<String, Object> status = host.awaitEvent(Event.DOWNLOAD_STATUS.getName()).data;

        assertEquals("failed", status.get("status"));
        assertEquals((double) PAID_PACKAGE, status.get("contentPackageId"));
        // The refusal reason comes through in the event's error text.
        assertTrue(((String) status.get("error")).contains("refused"));
        // A refused download stores nothing, and currentlyDownloading returns to 0.
        assertEquals(false, host.call(p -> module.isPublicationDownloaded(PAID_PACKAGE, PAID_PUBLICATION, p)));
        assertEquals(0, host.call(module::currentlyDownloading));
    }

    @Test
    public void deletesADownloadedPublicationAndSendsNothingForOneNeverDownloaded() throws Exception {
        assertEquals("success", downloadFree().get("status"));
        // the SDK finds no stored publication and calls neither callback, so JS gets no event for it
        module.deletePublication(PAID_PACKAGE, PAID_PUBLICATION);
        module.deletePublication(FREE_PACKAGE, FREE_PUBLICATION);

        assertEquals(Map.of("status", "success", "contentPackageId", (double) FREE_PACKAGE,
                "publicationId", (double) FREE_PUBLICATION), host.awaitEvent(Event.DELETE_PUBLICATION.getName()).data);
        // Gives a late delete event for the paid pair time to arrive and be delivered on the main
        // looper before counting, so a count of one shows none came.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.named(Event.DELETE_PUBLICATION.getName()).size());
        // The free publication is gone after its delete succeeded.
        assertEquals(false, host.call(p -> module.isPublicationDownloaded(FREE_PACKAGE, FREE_PUBLICATION, p)));
    }

    @Test
    public void deletesAllPublications() throws Exception {
        assertEquals("success", downloadFree().get("status"));
        module.deleteAllPublications();

        // Clearing the archive reports only a status, with no ids.
        assertEquals(Map.of("status", "success"), host.awaitEvent(Event.CLEAR_ARCHIVE.getName()).data);
        assertEquals(false, host.call(p -> module.isPublicationDownloaded(FREE_PACKAGE, FREE_PUBLICATION, p)));
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsRefusedOnceAndTheFirstStillSucceeds() throws Exception {
        module.downloadMainPublication(FREE_PACKAGE);
        // Issued while the first download is still running.
        module.downloadPublication(PAID_PACKAGE, PAID_PUBLICATION);

        // awaitEvent hands out status events in arrival order, so the refusal of the second call
        // comes first and the first download's success second.
        assertEquals("failed", host.awaitEvent(Event.DOWNLOAD_STATUS.getName()).data.get("status"));
        assertEquals("success", host.awaitEvent(Event.DOWNLOAD_STATUS.getName()).data.get("status"));
    }

    @Test
    public void aModuleCreatedAgainOnReloadDeletesAllPublications() throws Exception {
        // a JavaScript reload creates the module again while the SDK stays initialized
        MinolixReactNativeReplicaSdkModule reloaded = new MinolixReactNativeReplicaSdkModule(host.context);
        // The new instance shares the context and the still-initialized SDK, and its clear
        // succeeds.
        reloaded.deleteAllPublications();

        assertEquals(Map.of("status", "success"), host.awaitEvent(Event.CLEAR_ARCHIVE.getName()).data);
    }

    @Test
    public void openPublicationStartsTheReaderActivity() {
        module.openPublication(FREE_PACKAGE, FREE_PUBLICATION);

        // Robolectric records activities started on the application, so the next one is the reader
        // the module launched.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReaderRootActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FREE_PACKAGE, started.getIntExtra("EXTRA_CONTENTPACKAGE_ID", 0));
        assertEquals(FREE_PUBLICATION, started.getIntExtra("EXTRA_PUBLICATION_ID", 0));
        // Android requires this flag to start an activity from a context that is not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
