/*
 * Downloads cover preview images from the free-content bucket URL stored in preferences and writes
 * them to a given file, off the calling thread. downloadAndSaveCoverThumbnail queues the work on a
 * static three-thread pool shared by every instance. It builds the URL with getCoverDownloadUrl
 * and streams the response body into the file through downloadCoverFile. If a listener was given,
 * it then reports success or failure on the main thread.
 */
package com.ixtazo.minolix_sdk.old.api.cdn;

import android.content.Context;
import android.os.Handler;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * This class is responsible to handle download of cover files
 */
public class CoverDownloadService {
    private Context mContext;
    private CoverDownloadListener mCoverDownloadListener;

    /**
     * Created when the class loads and never shut down in this class; any cover downloads beyond
     * three at once wait in its queue.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Interface to implement if interested to listen when cover download is complete
     */
    public static interface CoverDownloadListener {
        void onCoverDownloadSucceeded();
        void onCoverDownloadFailed();
    }

    /**
     * Constructor
     * @param coverDownloadListener (optional)
     */
    public CoverDownloadService(Context context, CoverDownloadListener coverDownloadListener) {
        this.mContext = context;
        this.mCoverDownloadListener = coverDownloadListener;
    }

    /**
     * Get the url for the cover image
     */
    public static String getCoverDownloadUrl(Context context, int contentPackageId, int pageId, boolean isMainCover) {
        // The path is appended directly to the stored base. For base B, package 7, page 3 and a
        // main cover the result is Bdata/7/covers/Preview-MEDIUM-3.jpg?t= followed by the current
        // milliseconds.
        String baseFreeContentUri = TWPreferencesHelper.getStringValue(context, "UD_FREECONTENTBUCKETURL");
        if (baseFreeContentUri == null || baseFreeContentUri.isEmpty()) {
            // When thrown on the pool thread, this is swallowed by the task's catch and reported
            // to the listener as a failed download.
            throw new RuntimeException("FreeContentBucketUrl not defined.");
        }
        // The timestamp query makes each generated URL distinct, even for repeated requests for
        // the same page.
        return baseFreeContentUri + "data/" + contentPackageId + "/covers/Preview-" + (isMainCover ? "MEDIUM" : "XSMALL") + "-" + pageId + ".jpg" + "?t=" + System.currentTimeMillis();
    }

    /**
     * Method to download and save a cover
     */
    public void downloadAndSaveCoverThumbnail(final int pageId, final boolean isMainCover, final int contentPackageId, final File coverFile) throws TWApiException {
        // Returns immediately; the outcome is known only through the listener, and nothing is
        // reported when no listener was given.
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                boolean isDownloaded = false;
                try {
                    // Without a network connection no request is made and isDownloaded stays
                    // false, so the listener is told the download failed.
                    if (TWUtils.haveNetworkConnection(mContext)) {
                        HttpClient httpClient = DownloadHelper.createHttpClient();
                        String coverUrl = getCoverDownloadUrl(mContext, contentPackageId, pageId, isMainCover);
                        downloadCoverFile(httpClient, coverUrl, coverFile);
                        // Reached only when downloadCoverFile returns without throwing, which it
                        // does only after a 2xx response has been fully written to the file.
                        isDownloaded = true;
                    }
                } catch (Exception ex) {
                    // nothing to do
                }
                if (CoverDownloadService.this.mCoverDownloadListener != null) {
                    // The result is copied into a local that is never reassigned so that the
                    // posted runnable can read it.
                    boolean fResult = isDownloaded;
                    // Posting to the main looper makes listener callbacks run on the UI thread,
                    // after the download work on the pool thread is done.
                    Handler mainHandler = new Handler(CoverDownloadService.this.mContext.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(fResult){
                                CoverDownloadService.this.mCoverDownloadListener.onCoverDownloadSucceeded();
                            }else{
                                CoverDownloadService.this.mCoverDownloadListener.onCoverDownloadFailed();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Method to download and save a cover using http client
     */
    private void downloadCoverFile(HttpClient httpClient, String coverUrl, File coverFile) throws TWApiException {
        HttpGet httpget = new HttpGet(coverUrl);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpResponse response;
        try {
            response = httpClient.execute(httpget);

            int httpStatusCode = response.getStatusLine().getStatusCode();
            // Non-2xx statuses throw, and the catch below rewraps them with the URL in the
            // message, so callers see a single failure type.
            if (httpStatusCode >= 200 && httpStatusCode < 300) {
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

                // Missing parent directories are created first. A failure of createNewFile is only
                // printed, because opening the FileOutputStream below also creates or truncates
                // the file.
                coverFile.getParentFile().mkdirs();
                if (!coverFile.exists()) {
                    try {
                        coverFile.createNewFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                outputStream = new FileOutputStream(coverFile);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns 0 or -1, reporting each chunk's
                // length to ReplicaLightController before writing it.
                while ((len = inputStream.read(buffer)) > 0) {
                    ReplicaLightController.getInstance().registerDownloadedDataSize(len);
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } else {
                throw new TWApiException("Failure: downloadCoverFile failed for " + coverUrl);
            }
        } catch (Exception ex) {
            throw new TWApiException("Failure in processing downloadCoverFile for url: " + coverUrl);
        } finally {
            // Each client here is created by the caller for this one request; shutting down its
            // connection manager on success or failure releases its connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
