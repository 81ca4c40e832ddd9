/*
 * Test helpers that put the SDK into known states under Robolectric. reset nulls the SDK's static
 * singletons by reflection and drops every log transporter but the console one, so no later test
 * sees an earlier one's objects. configure sets the four configurations an app sets before
 * initializing, with an API address that cannot be reached. storeEdition writes the database rows
 * of a downloaded two-page edition. await polls a condition while idling the main looper, so work
 * posted there by other threads can complete.
 */
package com.ixtazo.minolix_sdk.exposed;

import android.content.Context;

import com.ixtazo.lib.ersdk.ErSDK;
import com.minolix.sdk.logging.MinolixLogger;
import com.ixtazo.lib.ersdk.SdkDownloader;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaBackgroundDownloadConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderStyle;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.internal.analytics.engine.EngageReadersReaderAnalyticsEngine;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What an app does before ReplicaReaderKit.initialize, and what a download leaves in the database. */
public final class SdkSetup {

    /** The SDK's singletons outlive a test in Robolectric's sandbox: forget them. */
    public static void reset() throws Exception {
        // Each field is set to null so the next getInstance builds anew; a field missing from the
        // class makes getDeclaredField throw NoSuchFieldException and fails the test.
        setStatic(ReplicaReaderKit.class, "sInstance");
        setStatic(MinolixSDKInternal.class, "sInstance");
        setStatic(ReplicaReaderConfigurator.class, "sInstance");
        setStatic(ReaderAnalyticsManager.class, "instance");
        setStatic(EngageReadersReaderAnalyticsEngine.class, "instance");
        setStatic(ErSDK.class, "instance");
        setStatic(SdkDownloader.class, "instance");
        setStatic(TWDownloadHelper.class, "instance");
        // a transporter that a GetProfileValues answer (Kinesis) or a test adds would get every later test's logs
        Field transporters = MinolixLogger.class.getDeclaredField("transporters");
        transporters.setAccessible(true);
        ((Map<?, ?>) transporters.get(null)).keySet().retainAll(Collections.singleton("ConsoleLogTransporter"));
    }

    /**
     * Only for static fields: set(null, null) needs no instance.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The four configurations; the API is https on a port where nothing listens. */
    public static void configure(Context context, int validArchiveDays) {
        ReplicaReaderConfigurator configurator = ReplicaReaderConfigurator.getInstance();
        configurator.setReplicaApiConfiguration(new ReplicaApiConfiguration.Builder().brand("brand").brandProduct("product")
                .apiUrl("https://127.0.0.1:1/").accessToken("access").regionToken("daily").subscriptionType("web").build());
        configurator.setReplicaReaderStyle(new ReplicaReaderStyle.Builder().newspaperWidth(1000).newspaperHeight(1500).build());
        configurator.setReplicaReaderConfiguration(new ReplicaReaderConfiguration.Builder().languageCode("en")
                .validArchiveDays(validArchiveDays).build(context));
        configurator.setReplicaBackgroundDownloadConfiguration(new ReplicaBackgroundDownloadConfiguration.Builder()
                .notificationChannelNameResId(android.R.string.ok).notificationTitleResId(android.R.string.ok)
                .notificationContentResId(android.R.string.ok).build());
    }

    /** A downloaded edition as the download leaves it: package, main publication, two pages (the first downloaded). */
    public static void storeEdition(DaoSession session, long contentPackageId, long publicationId, Date published) {
        // The row is marked downloaded with token "daily", as a finished download leaves it.
        ContentPackage contentPackage = new ContentPackage(contentPackageId);
        contentPackage.setContentPackageName("Edition " + contentPackageId);
        contentPackage.setContentPackageFormat("Daily");
        contentPackage.setContentPackagePublicationDate(published);
        contentPackage.setContentPackageDownloaded(true);
        contentPackage.setDownloadToken("daily");
        session.getContentPackageDao().insert(contentPackage);
        session.getContentPackagePublicationDao().insert(new ContentPackagePublication(publicationId, "Main", 501, 1, "Main",
                "Newspaper", true, true, false, 2, null, true, false, contentPackageId, null, 0));
        // Page ids are publicationId * 10 + 1 and + 2, so publication 7 gives pages 71 and 72;
        // only the first page is flagged downloaded.
        session.getPublicationPageDao().insert(new PublicationPage(publicationId * 10 + 1, 1, "1", null, "ref1", "News", true, null, null, publicationId));
        session.getPublicationPageDao().insert(new PublicationPage(publicationId * 10 + 2, 2, "2", null, "ref2", "Sport", false, null, null, publicationId));
    }

    /** Runs the main looper until the condition holds (work of other threads), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of a 25 ms sleep and a main-looper idle, about 10 s; the idle and check
        // after the loop give the condition one last chance before the AssertionError.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
