/*
 * Downloads the page files and content images of a content package's publications from the CDN and
 * records progress in the database. downloadContentForContentPackage keeps the publications
 * belonging to the given package and starts a background thread that holds a global lock, creates
 * two new pools of three threads, and handles the publications one after another. For each
 * publication, every page returned by the helper becomes a task on the page pool. That task fans
 * its PDF, thumbnail and image downloads out onto the shared file pool and waits on its own
 * futures before marking the page. Each file request uses the cached signed-cookie client from
 * CdnDownloadHelper and makes up to three attempts, and results reach the listeners on the main
 * thread.
 */
package com.ixtazo.minolix_sdk.old.api.cdn;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CdnDownloadService {
    private static final int TIMEOUT_INTERVAL = 5 * 1000; // 5 seconds
    /**
     * Serves both as the maximum number of attempts per file and as the thread count of each pool.
     */
    private static final int RETRIES = 3;

    private int mTimeoutInterval = TIMEOUT_INTERVAL;
    /**
     * These pools are static and are replaced for each package download. Package downloads run one
     * at a time under DOWNLOAD_LOCK, and each run shuts its pools down when it ends.
     */
    private static final Object DOWNLOAD_LOCK = new Object();
    /**
     * Page tasks block on file futures, but file tasks never wait on pages, so the two separate
     * pools cannot starve each other.
     */
    private static ExecutorCompletionService PAGE_EXECUTOR;
    private static ExecutorCompletionService FILE_EXECUTOR;
    private ContentDownloadListener<Boolean> mContentDownloadListener;
    private PageDownloadListener<Boolean> mPageDownloadListener;
    private Context mContext;

    public CdnDownloadService(Context context, ContentDownloadListener<Boolean> contentDownloadListener, PageDownloadListener<Boolean> pageDownloadListener) {
        this.mContext = context;
        this.mContentDownloadListener = contentDownloadListener;
        this.mPageDownloadListener = pageDownloadListener;
    }

    /**
     * Returns at once: the work runs on a new thread and the outcome arrives through
     * ContentDownloadListener. Publications of other packages in the list are ignored. With a
     * network connection, an empty selection reports success because the loop has nothing to do.
     */
    public void downloadContentForContentPackage(int contentPackageID, List<ContentPackagePublication> publications) throws TWApiException {
        final List<ContentPackagePublication> publicationsToDownload = new ArrayList<ContentPackagePublication>();

        for (ContentPackagePublication publication : publications) {
            if (publication.getContentPackageID() == contentPackageID) {
                publicationsToDownload.add(publication);
            }
        }
        final Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // The lock is held for the whole run, so a second package download waits for this
                // one to end before it replaces the static pools.
                synchronized (DOWNLOAD_LOCK) {
                    ExecutorService pagePool = Executors.newFixedThreadPool(RETRIES);
                    ExecutorService filePool = Executors.newFixedThreadPool(RETRIES);
                    PAGE_EXECUTOR = new ExecutorCompletionService(pagePool);
                    FILE_EXECUTOR = new ExecutorCompletionService(filePool);
                    try {
                        // Without a network connection nothing is attempted, result stays false
                        // and failure is reported.
                        if (TWUtils.haveNetworkConnection(mContext)) {
                            result = newDownloadContentForPublications(publicationsToDownload, RETRIES);
                        }
                    } catch (Exception e) {
                        // Any error is reported to the listener as a failure below
                        e.printStackTrace();
                    } finally {
                        // shutdown() accepts no new tasks but lets tasks already submitted run to
                        // completion.
                        pagePool.shutdown();
                        filePool.shutdown();
                    }
                }
                final boolean fResult = result;
                // Both callbacks are posted to the main looper, so listeners run on the UI thread.
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (fResult) {
                            mContentDownloadListener.onContentDownloadSuccess(true);
                        } else {
                            mContentDownloadListener.onContentDownloadFailure();
                        }
                    }
                });
            }
        });
        downloadThread.start();
    }

    /**
     * Handles publications in list order and marks each one downloaded only after all of its pages
     * have finished. The first exception stops the loop and propagates, leaving that publication
     * and every later one unmarked. Reaching the end of the list returns true.
     */
    private boolean newDownloadContentForPublications(final List<ContentPackagePublication> publications, int retry) throws TWApiException {
        List<ContentPackagePublication> filteredList = publications;
        while (filteredList.size() > 0) {

            ContentPackagePublication contentPackagePublication = filteredList.get(0);
            long startTime = System.currentTimeMillis();
            Log.d("CdnDownloadService", "Start for publication: " + contentPackagePublication.getPublicationID());
            downloadContentForPublication(contentPackagePublication);
            markPublicationDownloaded(contentPackagePublication);

            // subList(1, size) is a view of the remaining entries; for three publications the list
            // shrinks 3, 2, 1, 0 and the loop ends.
            filteredList = filteredList.subList(1, filteredList.size());
            Log.d("CdnDownloadService", "Finish for publication: " + contentPackagePublication.getPublicationID() + "time: " + (System.currentTimeMillis() - startTime));
        }

        return filteredList.size() == 0; // was successful
    }

    private void markPublicationDownloaded(ContentPackagePublication contentPackagePublication) {
        ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
        contentPackagePublication.setDownloaded(true);
        contentPackagePublicationDao.update(contentPackagePublication);
    }

    /**
     * Pages come from PublicationHelper.pagesNotDownloadedForPublicationID, and each becomes one
     * task on PAGE_EXECUTOR. This thread then collects completions in the order they finish. The
     * first page that fails cancels all page futures and raises TWApiException to the publication
     * loop.
     */
    private void downloadContentForPublication(final ContentPackagePublication contentPackagePublication) throws TWApiException {
        List<PublicationPage> publicationPages = PublicationHelper.pagesNotDownloadedForPublicationID(contentPackagePublication.getPublicationID(), mContext);
        if (publicationPages.size() > 0) {
            List<Future> futureList = new ArrayList<Future>();
            for (final PublicationPage page : publicationPages) {
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws TWApiException {
                        Log.d("CdnDownloadService", "Start for publication page: " + page.getPublicationPageID());
                        // Ids are narrowed to int for the URL templates and file paths.
                        final int publicationId = (int) page.getPublicationID();
                        final int publicationPageId = (int) page.getPublicationPageID();

                        Log.d("CdnDownloadService", "Start for publication page image thumbnail: " + publicationPageId);

                        // download the PDF and the thumbnail in parallel
                        List<Future> futures = new ArrayList<Future>();
                        // All three kinds of file share one completion service, so the wait
                        // below uses this page's own futures.
                        futures.add(FILE_EXECUTOR.submit(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                downloadPdfFile(publicationId, publicationPageId);
                                return null;
                            }
                        }));

                        futures.add(FILE_EXECUTOR.submit(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                downloadPreviewThumbnailFile(publicationId, publicationPageId);
                                return null;
                            }
                        }));
                        Log.d("CdnDownloadService", "Finish for publication page image thumbnail: " + publicationPageId);

                        // Get all contentItems for this publication page

                        List<ContentItem> list = downloadContentItems(publicationId, publicationPageId);
                        // Image items and enrichment image items linked to this page are merged,
                        // so one loop submits every image download.
                        list.addAll(downloadEnrichmentContentItems(publicationId, publicationPageId));
                        for (final ContentItem contentItem : list) {
                            Log.d("CdnDownloadService", "Start for publication page image: " + contentItem.getContentItemId());
                            futures.add(FILE_EXECUTOR.submit(new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    downloadContentItemImage((int) contentItem.getContentItemId(), publicationId);
                                    return null;
                                }
                            }));
                            Log.d("CdnDownloadService", "Finish for publication page image: " + contentItem.getContentItemId());
                        }

                        // wait for files
                        boolean finishedWithSuccess = true;

                        // Waits on each of this page's own futures in turn, because
                        // FILE_EXECUTOR is shared.
                        for (int i = 0; i < futures.size(); i++) {
                            Log.d("CdnDownloadService", "FILE_EXECUTOR take " + i);
                            Future future;
                            try {
                                future = futures.get(i);
                                future.get();
                            } catch (InterruptedException e) {
                                // An interruption only clears finishedWithSuccess: the remaining
                                // futures are still awaited, the page stays unmarked, and the task
                                // returns normally.
                                Log.d("CdnDownloadService", "FILE_EXECUTOR InterruptedException take " + i);
                                e.printStackTrace();
                                finishedWithSuccess = false;
                            } catch (ExecutionException e) {
                                Log.d("CdnDownloadService", "FILE_EXECUTOR ExecutionException take " + i);
                                e.printStackTrace();
                                // A failed file cancels every file of this page, including those
                                // still running. The thrown exception makes this page's future
                                // fail, which the outer loop turns into cancelling all pages.
                                for (Future f : futures) {
                                    f.cancel(true);
                                }
                                throw new TWApiException("Failed downloading publication");
                            }
                        }

                        // Reached only when every file future completed without interruption.
                        if (finishedWithSuccess) {
                            markPreviewAsDownloaded(publicationPageId);
                        }
                        Log.d("CdnDownloadService", "Finish for publication page: " + page.getPublicationPageID());
                        return null;
                    }
                };
                futureList.add(PAGE_EXECUTOR.submit(callable));
            }

            for (int i = 0; i < futureList.size(); i++) {
                Future future = null;
                try {
                    // take() returns page futures in completion order, not submission order; one
                    // take per submitted page drains them all. This holds because no other tasks
                    // reach PAGE_EXECUTOR while DOWNLOAD_LOCK is held.
                    future = PAGE_EXECUTOR.take();
                    future.get();
                } catch (InterruptedException e) {
                    // An interrupted wait is logged and the loop moves on to the next take.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    for (Future f : futureList) {
                        f.cancel(true);
                    }
                    throw new TWApiException("Failed downloading publication");
                }
            }
        }
    }


    /**
     * Queries only the local database and makes no network call. It returns ContentItems of type
     * ContentItemImage linked to the page, with the ? placeholders bound in order to the
     * publication id and then the page id.
     */
    private List<ContentItem> downloadContentItems(final int publicationId, int publicationPageId) {


        ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();

        String sql = "WHERE CONTENT_TYPE = 'ContentItemImage' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)";

        String[] params = new String[]{Integer.toString(publicationId), Integer.toString(publicationPageId)};

        List<ContentItem> contentItemImageUrls = contentItemDao.queryRaw(sql, params);

        return contentItemImageUrls;
    }

    /**
     * Same lookup as downloadContentItems, restricted to ContentItemImageEnrichment items.
     */
    private List<ContentItem> downloadEnrichmentContentItems(final int publicationId, int publicationPageId) {
        ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();

        String sql = "WHERE CONTENT_TYPE = 'ContentItemImageEnrichment' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)";

        String[] params = new String[]{Integer.toString(publicationId), Integer.toString(publicationPageId)};

        List<ContentItem> enrichmentItems = contentItemDao.queryRaw(sql, params);

        return enrichmentItems;
    }

    /**
     * Expects the page row to exist. After all of the page's files have finished, it sets the
     * page's PDF flag and posts one page-success callback for that page to the main thread.
     */
    private void markPreviewAsDownloaded(int publicationPageId) {
        PublicationPageDao publicationPageDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();
        PublicationPage publicationPage = publicationPageDao.load((long) publicationPageId);
        publicationPage.setPDFDownloaded(true);
        publicationPageDao.update(publicationPage);
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            public void run() {
                mPageDownloadListener.onPageDownloadSuccess(true);
            }
        });
    }

    /**
     * Every file download asks the helper for the cached client, so after a 403 clears the cache,
     * the next file fetches new credentials.
     */
    private void downloadPdfFile(int publicationId, int publicationPageId) throws TWApiException {
        final File file = PublicationPageHelper.pdfFilePathForPublicationPageID(publicationId, publicationPageId, mContext);

        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentialsHttpClient = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // Example: a pattern ending in "%PUBPAGE_ID%.pdf" with page 55 becomes one ending in
        // "55.pdf".
        String url = downloadCredentialsHttpClient.downloadCredentials.pdfPattern.replace("%PUBPAGE_ID%", "" + publicationPageId);
        downloadCdnFile(downloadCredentialsHttpClient.httpClient, url, file);
    }

    private void downloadPreviewFile(int publicationId, int publicationPageId) throws TWApiException {
        final File file = PublicationPageHelper.previewFilePathForPublicationPageID(publicationId, publicationPageId, mContext);

        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentialsHttpClient = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // %SIZENAME% is filled from getSizeForPreview(), and %PUBPAGE_ID% with the page id.
        String url = downloadCredentialsHttpClient.downloadCredentials.previewPattern.replace("%SIZENAME%", getSizeForPreview()).replace("%PUBPAGE_ID%", "" + publicationPageId);
        downloadCdnFile(downloadCredentialsHttpClient.httpClient, url, file);
    }

    private void downloadPreviewThumbnailFile(int publicationId, int publicationPageId) throws TWApiException {
        final File file = PublicationPageHelper.previewThumbnailFilePathForPublicationPageID(publicationId, publicationPageId, mContext);

        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentialsHttpClient = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // The thumbnail always uses the SMALL size.
        String url = downloadCredentialsHttpClient.downloadCredentials.previewPattern.replace("%SIZENAME%", "SMALL").replace("%PUBPAGE_ID%", "" + publicationPageId);
        downloadCdnFile(downloadCredentialsHttpClient.httpClient, url, file);
    }

    private void downloadContentItemImage(int contentItemId, int publicationId) throws TWApiException {
        final File file = ContentHelper.filePathForContentItemId(publicationId, contentItemId, mContext);

        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentialsHttpClient = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // Images always use LARGE, and the id put into the URL is the content item's own id, not
        // the page id.
        String url = downloadCredentialsHttpClient.downloadCredentials.imagePattern.replace("%SIZENAME%", "LARGE").replace("%IMAGE_ID%", "" + contentItemId);
        downloadCdnFile(downloadCredentialsHttpClient.httpClient, url, file);
    }

    /**
     * The attempt counter starts at 1, and downloadFileAttempt recurses with attempt + 1.
     */
    private void downloadCdnFile(HttpClient client, String url, File destinationFile) throws TWApiException {
        downloadFileAttempt(client, url, destinationFile, 1);
    }

    /**
     * Any exception inside the try, from the request, a bad status or writing the file, triggers a
     * recursive retry with the same client and URL. The network check sits before the try, so a
     * missing connection throws straight away without a retry.
     */
    private void downloadFileAttempt(HttpClient client, String url, File destinationFile, int attempt) throws TWApiException {
        if (!TWUtils.haveNetworkConnection(mContext)) throw new TWApiException("No internet connection");
        try {
            final HttpGet get = new HttpGet(url);
            HttpResponse response;
            try {
                // Execute HTTP Get Request
                response = client.execute(get);
            } catch (Exception e) {
                Log.d("CdnDownloadService", "url failed: " + url);
                throw new TWApiException("Failure: downloadCdnFile failed for " + url);
            }
            final int statusCode = response.getStatusLine().getStatusCode();

            // For ordinary URLs a non-2xx status throws and leads to a retry. For URLs containing
            // "Image" or "Preview" it does not throw, and the response body is written to the file
            // as received.
            if ((statusCode < 200) || (statusCode >= 300)) {
                Log.d("CdnDownloadService", "url failed " + statusCode + ": " + url);
                int indexImages = url.indexOf("Image");
                int indexPreviews = url.indexOf("Preview");
                boolean isImageOrPreview = ((indexImages > -1) || (indexPreviews > -1));

                // A 403 clears the cached credentials, so later files obtain a fresh signed
                // cookie.
                if (statusCode == 403) CdnDownloadHelper.compromiseCredentials();

                if (!isImageOrPreview) throw new Exception("Failure: downloadCdnFile failed for " + url);

            }

            InputStream in = response.getEntity().getContent();

            // Creates any missing parent directories. FileOutputStream then truncates an existing
            // file, so a retry overwrites whatever a failed attempt left behind.
            destinationFile.getParentFile().mkdirs();
            if (!destinationFile.exists()) {
                try {
                    destinationFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final OutputStream fout = new FileOutputStream(destinationFile);
            final byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                // Each chunk's byte count is passed to ReplicaLightController before the chunk is
                // written.
                ReplicaLightController.getInstance().registerDownloadedDataSize(read);
                fout.write(buff, 0, read);
            }
            fout.flush();
            fout.close();
            in.close();

            return;
        } catch (Exception e) {
            // Example: with RETRIES 3, attempts 1 and 2 fail and retry, and attempt 3 fails and
            // throws, so at most three requests are made.
            if (attempt >= RETRIES) throw new TWApiException("Failure in processing downloadCdnFile");

            Log.d("CdnDownloadService", "Retrial " + attempt + " for url: " + url);

            // re attempt
            downloadFileAttempt(client, url, destinationFile, attempt + 1);
        }
    }

    /**
     * Tablets get XLARGE. Phones map page quality 0 to SMALL, 1 to MEDIUM and any other value to
     * LARGE. Light mode overrides both cases with SMALL.
     */
    private String getSizeForPreview() {
        String sizeName;
        if (TWUtils.isTablet(mContext)) {
            sizeName = "XLARGE";
        } else {
            if (TWPreferencesHelper.getPageQuality(mContext) == 0) {
                sizeName = "SMALL";
            } else if (TWPreferencesHelper.getPageQuality(mContext) == 1) {
                sizeName = "MEDIUM";
            } else {
                TWPreferencesHelper.getPageQuality(mContext);
                sizeName = "LARGE";
            }
        }
        if (ReplicaLightController.getInstance().getLight()) sizeName = "SMALL";
        return sizeName;
    }

    /**
     * Receives exactly one of the two callbacks per package download, posted to the main thread.
     */
    public interface ContentDownloadListener<T> {
        void onContentDownloadSuccess(T value);

        void onContentDownloadFailure();
    }

    /**
     * onPageDownloadSuccess fires once for each page that finishes; onPageDownloadFailure is not
     * called anywhere in this class.
     */
    public interface PageDownloadListener<T> {
        void onPageDownloadSuccess(T value);

        void onPageDownloadFailure();
    }

}
