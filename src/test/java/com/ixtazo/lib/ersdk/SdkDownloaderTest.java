/*
 * Checks that SdkDownloader first points at the bundled asset, that a download unpacks the SDK
 * script and survey page into the SDK directory and switches the path to the unpacked file, and
 * that a second download of the same zip is refused.
 */
package com.ixtazo.lib.ersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloaderTest {

    @Test
    public void downloadsAndUnpacksSdkZipOnlyOncePerMd5() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (SdkZipServer server = new SdkZipServer()) {
            // Cleared so the downloader is built after the server constructor has set the zip URL
            // property.
            SdkDownloader.instance = null;
            SdkDownloader downloader = SdkDownloader.getInstance(context);
            assertEquals("file:///android_asset/minolix-er-sdk.min.js", downloader.getSdkPath());

            assertNull(download(downloader));
            File js = new File(SdkPaths.getSdkDir(context), "minolix-er-sdk.min.js");
            assertEquals(js.getAbsolutePath(), downloader.getSdkPath());
            assertTrue(js.length() > 0);
            assertTrue(SdkPaths.getSurveyIndexFile(context).length() > 0);

            Exception second = download(downloader);
            assertTrue(second instanceof SdkException);
            assertTrue(second.getMessage().contains("already downloaded"));
            // The server counts only non-HEAD answers, so 1 means the zip body was sent once and
            // the refusal came without fetching it again.
            assertEquals(1, server.downloads.get());
        }
    }

    /** Runs downloadSDK and returns its error, or null on success. */
    private static Exception download(SdkDownloader downloader) throws InterruptedException {
        // A one-element array because the anonymous callback can only capture effectively final
        // locals; the latch lets the test thread wait for whichever callback fires.
        final Exception[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        downloader.downloadSDK(new SdkUpdateCallback() {
            @Override public void onSuccess() { done.countDown(); }
            @Override public void onError(int code, Exception error, File file) { result[0] = error; done.countDown(); }
        });
        // A download that never calls back fails here after ten seconds instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
