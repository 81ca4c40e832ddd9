/*
 * Syncs replica publication metadata from the server into local DAO tables and drives the download
 * of page previews, page PDFs and content images. Publication lists arrive as XML through
 * TWApiClient, per-publication bundles come from CdnXmlDownloadService, and each bundle section is
 * upserted row by row inside a DAO transaction. mErrorOccured makes later parsing steps return
 * without work once a step has failed. Page files go either through CdnDownloadService, whose
 * callbacks forward to the listener, or through a private queue that downloads one publication at
 * a time, counts page callbacks and retries incomplete publications. Small JSON helpers build page
 * objects from a different response format.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.cdn.CdnDownloadService;
import com.ixtazo.minolix_sdk.old.api.cdn.CdnXmlDownloadService;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.api.model.TWPublicationPage;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWContentDownloadFailureException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWGenericPublicationListException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWNoPagesToDownloadException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWPublicationListNoPublicationsException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWPublicationListParsingException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItemMapping;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.ScalingUtilities;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelperParser {

    private static final String TAG = "DownloadHelperParser";
    /**
     * Number of pages still missing in the publication the queue path is downloading; the markPdf*
     * callbacks compare publicationPageDownloadedCounter against it to detect the last page of
     * that publication.
     */
    private int numberOfPagesToDownloadForPublication;
    /**
     * Counts page callbacks for the current publication, successes and failures alike; reset to
     * zero each time a publication with missing pages starts.
     */
    private int publicationPageDownloadedCounter;
    /**
     * Set when a list or bundle section can't be parsed; while true, downloadPdfInformation, the
     * parsing steps and the page download return without work. Only
     * downloadAllRequiredPdfPublicationsForContentPackage clears it.
     */
    private boolean mErrorOccured;
    private final Context mContext;
    /**
     * Size of the publication list taken when a package download starts; the retry limit is twice
     * this value and does not shrink as publications finish.
     */
    private int mNumberOfPublicationsToDownload;
    /**
     * Number of re-queue passes made after a publication ended with pages still missing; it is
     * shared by all publications of one run and reset by the constructor and
     * downloadPdFFilesForContentPackage.
     */
    private int retryCount;
    /**
     * Every download path calls it without a null check, so it must be set before any download
     * method runs.
     */
    private onDownloadHelperParserListener listener;

    /**
     * Publications still to fetch; the queue path always works on the head element and removes a
     * publication once all its pages are marked downloaded.
     */
    private List<ContentPackagePublication> publicationsToDownload;

    /**
     * Callbacks for one run: onDownloadStarted gets the total of missing pages,
     * onPDFFileDownloadComplete fires per finished page or CDN page success, and
     * onDownloadFinished or onDownloadFailed ends the run.
     */
    public abstract static class onDownloadHelperParserListener {
        public abstract void onDownloadFailed(TWApiException e);

        public abstract void onDownloadStarted(int numberOfPages);

        public abstract void onDownloadFinished();

        public abstract void onPDFFileDownloadComplete();


    }

    public void setOnDownloadHelperParserListener(onDownloadHelperParserListener listener) {
        this.listener = listener;
    }

    public DownloadHelperParser(Context context) {
        mContext = context;
        retryCount = 0;

    }

    /**
     * Fetches the package's publication list and upserts one ContentPackagePublication row per
     * entry. Returns true when stored; throws a parsing exception for a null response, a
     * no-publications exception for an empty list, and a generic list exception when an
     * IllegalArgumentException, such as a NumberFormatException from an empty ID, escapes the
     * transaction.
     */
    public boolean downloadPublicationListForContentPackage(final int contentPackageID) throws TWApiException {
        TWUtils.log(mContext, "downloadPublicationListForContentPackage cpID:" + contentPackageID, DownloadHelperParser.class, "downloadPublicationListForContentPackage()");

        final TWApiClient client = new TWApiClient(mContext);
        final List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("ContentPackageId", String.valueOf(contentPackageID)));

        // The request goes to the configured replica API URL with the package ID as its only
        // parameter; a null result means the response could not be read as XML.
        final XmlDom publicationListXml = client.execute(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "GetContentPackagePublications/", parameters);

        if (publicationListXml == null) {
            // The flag is set before throwing so later metadata steps skip work until a new run
            // clears it.
            mErrorOccured = true;
            TWUtils.log(mContext, "error parsing publication list! cpID:" + contentPackageID, DownloadHelperParser.class, "downloadPublicationListForContentPackage()");

            throw new TWPublicationListParsingException(mContext, contentPackageID);
        } else {
            TWUtils.log(mContext, "Parsing GetContentPackagePublications", DownloadHelperParser.class, "downloadPublicationListForContentPackage: " + publicationListXml);
        }

        final XmlDom root = publicationListXml;
        final List<XmlDom> contentPackagePublications = root.tags("ContentPackagePublication");

        final ContentPackagePublicationDao publicationsDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();

        try {
            // An empty list of ContentPackagePublication tags is reported as a package with no
            // publications.
            if (contentPackagePublications != null && contentPackagePublications.size() == 0) {
                throw new TWPublicationListNoPublicationsException(mContext, contentPackageID);
            } else {

                // All entries are written in one DAO transaction, so an exception on any entry
                // rolls back the whole batch.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        Log.d(TAG, "contentPackagePublications "+contentPackagePublications.size());

                        for (XmlDom node : contentPackagePublications) {
                            // Long.valueOf throws NumberFormatException, an
                            // IllegalArgumentException, for an empty or non-numeric ID, which the
                            // outer catch turns into TWGenericPublicationListException.
                            long publicationID = Long.valueOf(node.text("PublicationID"));
                            // Existing rows are refreshed in place, so fields the XML doesn't
                            // carry, such as downloaded and last page, keep their stored values;
                            // new rows start not downloaded at page 0.
                            if (publicationsDao.load(publicationID) != null) {
                                ContentPackagePublication existingPublication = publicationsDao.load(publicationID);
                                ContentPackagePublication publicationXml = publicationForXmlEntry(node, existingPublication);
                                publicationsDao.update(publicationXml);
                            } else {
                                ContentPackagePublication newPublication = new ContentPackagePublication();
                                ContentPackagePublication publicationXml = publicationForXmlEntry(node, newPublication);
                                publicationXml.setDownloaded(false);
                                publicationXml.setLastPage(0);
                                publicationsDao.insert(publicationXml);
                            }
                        }
                    }
                };

                MinolixSDKInternal.getInstance().getDaoSession().runInTx(r);
            }

        } catch (IllegalArgumentException e) {
            throw new TWGenericPublicationListException(mContext, contentPackageID);
        }
        return true;
    }

    /**
     * Fetches and stores page, content and content-item metadata for every required publication of
     * a package. It returns the negated error flag, though a failing step normally throws before
     * that line is reached.
     */
    public boolean downloadAllRequiredPdfPublicationsForContentPackage(int contentPackageID) throws TWApiException {

        TWUtils.log(mContext, "download for CPid: " + contentPackageID, DownloadHelperParser.class, "downloadAllRequiredPdfPublicationsForContentPackage()");

        // Cleared first so a failure in an earlier run doesn't block every step of this one.
        mErrorOccured = false;

        ContentPackage contentPackage = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().load((long) contentPackageID);

        List<ContentPackagePublication> publicationsForContentPackage = contentPackage.getPublications();
        for (ContentPackagePublication cpp : publicationsForContentPackage) {

            boolean optional = cpp.getOptional();
            String publicationType = cpp.getPublicationType();
            // The title format is compared case-insensitively with the app's replica format;
            // publications in any other format are skipped.
            boolean correctPublicationTitleFormat = cpp.getPublicationTitleFormat().equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat());
            // A publication is required when it is not optional and has the replica format. With
            // the main-only restriction, only type "main" passes (any case); without it, every
            // such publication passes. Example: with the restriction, a non-optional publication
            // of any other type is skipped.
            if (!optional && correctPublicationTitleFormat) {
                boolean canOnlyDownloadMainReplica = TWAppManager.canOnlyDownloadMainReplica();
                boolean onlyDownloadMain = canOnlyDownloadMainReplica && publicationType.equalsIgnoreCase("main");
                boolean downloadAllPublications = !canOnlyDownloadMainReplica;
                if (onlyDownloadMain || downloadAllPublications) {
                    // Publications are processed in list order; the first one that throws stops
                    // the rest.
                    downloadPdfInformation((int) cpp.getPublicationID());
                }
            }
        }

        return (!mErrorOccured);
    }

    /**
     * Fetches metadata for one publication without checking its optional flag; it still does
     * nothing while mErrorOccured is set.
     */
    public void downloadInformationForOptionalPublication(int publicationID) throws TWApiException {
        downloadPdfInformation(publicationID);
    }

    /**
     * Builds the required list with the same rule as the metadata step, counts its missing pages
     * and starts one CDN download for the whole package when any page is missing. Otherwise the
     * listener gets TWNoPagesToDownloadException and no download starts.
     */
    public void downloadPdFFilesForContentPackage(int contentPackageID) throws TWApiException {
        ContentPackage contentPackage = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().load((long) contentPackageID);

        List<ContentPackagePublication> publicationsForContentPackage = contentPackage.getPublications();
        publicationsToDownload = new ArrayList<>();

        for (ContentPackagePublication cpp : publicationsForContentPackage) {
            boolean optional = cpp.getOptional();
            String publicationType = cpp.getPublicationType();
            boolean correctPublicationTitleFormat = cpp.getPublicationTitleFormat().toLowerCase().equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat());
            if (!optional && correctPublicationTitleFormat) {
                boolean canOnlyDownloadMainReplica = TWAppManager.canOnlyDownloadMainReplica();
                boolean onlyDownloadMain = canOnlyDownloadMainReplica && publicationType.equalsIgnoreCase("main");
                boolean downloadAllPublications = !canOnlyDownloadMainReplica;
                if (onlyDownloadMain || downloadAllPublications) {
                    publicationsToDownload.add(cpp);
                }
            }
        }

        // Retry state is reset per package run, and the retry limit is fixed from the full list
        // before any publication is removed.
        retryCount = 0;
        mNumberOfPublicationsToDownload = publicationsToDownload.size();

        // calculateNumberOfPagesToDownload already calls onDownloadStarted, so with zero missing
        // pages the listener gets onDownloadStarted(0) followed by onDownloadFailed.
        if (calculateNumberOfPagesToDownload() > 0) {
            createCdnDownloadServiceWithCallbacks().downloadContentForContentPackage(contentPackageID, publicationsToDownload);
        } else {
            listener.onDownloadFailed(new TWNoPagesToDownloadException(mContext, contentPackageID));
        }

    }

    /**
     * Adapts the CDN callbacks to the listener: each page success becomes
     * onPDFFileDownloadComplete, overall success becomes onDownloadFinished and overall failure
     * becomes onDownloadFailed with a content failure exception. Page failures are ignored. Each
     * call creates a new service.
     */
    private CdnDownloadService createCdnDownloadServiceWithCallbacks() {
        CdnDownloadService.PageDownloadListener pageCallbacks = new CdnDownloadService.PageDownloadListener<Boolean>() {
            @Override
            public void onPageDownloadSuccess(Boolean processedPublicationXmls) {
                listener.onPDFFileDownloadComplete();
            }

            @Override
            public void onPageDownloadFailure() {
            }
        };
        CdnDownloadService.ContentDownloadListener callbacks = new CdnDownloadService.ContentDownloadListener<Boolean>() {
            @Override
            public void onContentDownloadSuccess(Boolean downloadedFiles) {

                listener.onDownloadFinished();

            }

            @Override
            public void onContentDownloadFailure() {
                listener.onDownloadFailed(new TWContentDownloadFailureException(mContext));
            }
        };

        return new CdnDownloadService(mContext, callbacks, pageCallbacks);
    }

    /**
     * Advances the queue path: starts the head publication, or ends the run with
     * onDownloadFinished when the list is null or empty.
     */
    private void downloadPublicationFilesInQueue() throws TWApiException {
        if (publicationsToDownload != null && publicationsToDownload.size() > 0)
            downloadPdfFilesForPublication(publicationsToDownload.get(0));
        else
            listener.onDownloadFinished();
    }

    /**
     * Queries each listed publication for its pages not yet downloaded, announces the total
     * through onDownloadStarted and returns it. Example: two publications missing 4 and 0 pages
     * announce and return 4.
     */
    private int calculateNumberOfPagesToDownload() {
        List<PublicationPage> allPages = new ArrayList<>();
        for (ContentPackagePublication cpp : publicationsToDownload) {
            Log.d(TAG, "calculate pages for  " + cpp.getPublicationID());
            List<PublicationPage> publicationPages = pagesNotDownloadedForPublicationID(cpp.getPublicationID());
            Log.d(TAG, "pages " + publicationPages.size());
            allPages.addAll(publicationPages);
        }



        listener.onDownloadStarted(allPages.size());


        return allPages.size();
    }

    private int numberOfPagesForPublications() {
        int nPages = 0;
        for (ContentPackagePublication cpp : publicationsToDownload) {
            nPages += cpp.getNumberOfPages();
        }

        return nPages;
    }

    private int calculateNumberOfPagesDownloaded() {
        List<PublicationPage> allPages = new ArrayList<PublicationPage>();
        for (ContentPackagePublication cpp : publicationsToDownload) {
            allPages.addAll(pagesDownloadedForPublicationID(cpp.getPublicationID()));
        }

        return allPages.size();
    }

    private ContentPackagePublication mPubliationDownloading;

    /**
     * Downloads one optional publication through the CDN service. The page count only feeds the
     * onDownloadStarted notice; its result is ignored, so the download starts even when no page is
     * missing.
     */
    public void downloadOptionalPublication(ContentPackagePublication cpp) throws TWApiException {
        publicationsToDownload = new ArrayList<>();
        publicationsToDownload.add(cpp);
        calculateNumberOfPagesToDownload();

        createCdnDownloadServiceWithCallbacks().downloadContentForContentPackage((int) cpp.getContentPackageID(), Arrays.asList(cpp));
    }

    /**
     * Starts every missing page of one publication: the preview image, which chains the PDF, then
     * each image and enrichment content item on that page. With no missing pages, the publication
     * leaves the queue and the next one starts.
     */
    private void downloadPdfFilesForPublication(ContentPackagePublication cpp) throws TWApiException {

        List<PublicationPage> allPages = pagesNotDownloadedForPublicationID(cpp.getPublicationID());

        if (allPages.size() > 0) {
            // Counter, current publication and target count are set before any request goes out,
            // because page callbacks compare against them; a page whose preview already exists
            // reports back synchronously inside the loop.
            publicationPageDownloadedCounter = 0;
            mPubliationDownloading = cpp;
            numberOfPagesToDownloadForPublication = allPages.size();

            for (PublicationPage page : allPages) {
                int publicationID = (int) page.getPublicationID();
                int pageID = (int) page.getPublicationPageID();
                downloadPublicationPageForPublicationID(pageID, publicationID);

                List<ContentItem> contentItems = downloadContentItems(publicationID, pageID);
                // Both lists come from the local tables filled by the metadata step, so that step
                // must run first or no content images are fetched.
                contentItems.addAll(downloadEnrichmentContentItems(publicationID, pageID));

                // Content item images don't touch the page counter; their failures are only logged
                // and don't trigger a retry.
                for (ContentItem ci : contentItems) {
                    int contentItemID = (int) ci.getContentItemId();
                    downloadContentItemImage(contentItemID, publicationID);
                }
            }
        } else {
            // Removed before advancing so downloadPublicationFilesInQueue doesn't pick the same
            // publication again.
            publicationsToDownload.remove(cpp);
            downloadPublicationFilesInQueue();
        }
    }

    /**
     * Selects image content items placed on the given page by matching CONTENT_ID against
     * PUBLICATION_PAGE_CONTENT rows for this publication and page; both IDs are bound as string
     * parameters.
     */
    private List<ContentItem> downloadContentItems(int publicationID, int pageID) {
        List<ContentItem> contentItems = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao().queryRaw("WHERE CONTENT_TYPE = 'ContentItemImage' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)", Integer.toString(publicationID), Integer.toString(pageID));
        return contentItems;
    }

    /**
     * Same join as downloadContentItems but for the enrichment image type; the result is appended
     * to the page's plain image items.
     */
    private List<ContentItem> downloadEnrichmentContentItems(int publicationID, int pageID) {
        List<ContentItem> contentItems = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao().queryRaw("WHERE CONTENT_TYPE = 'ContentItemImageEnrichment' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)", Integer.toString(publicationID), Integer.toString(pageID));
        Log.d(TAG, "enrichment images " + contentItems.size());
        return contentItems;
    }

    private List<PublicationPage> pagesNotDownloadedForPublicationID(long publicationID) {
        return PublicationHelper.pagesNotDownloadedForPublicationID(publicationID, mContext);
    }

    private List<PublicationPage> pagesDownloadedForPublicationID(long publicationID) {
        return PublicationHelper.pagesDownloadedForPublicationID(publicationID, mContext);
    }


    /**
     * Loads a publication's XML bundle from the CDN and stores, in order, pages, page contents,
     * content items and, when enrichment is enabled for the app, the extra page content items.
     * Each step returns early once mErrorOccured is set, and an exception from one step stops the
     * rest.
     */
    private void downloadPdfInformation(int publicationID) throws TWApiException {
        Log.e(TAG, "downloadPdfInformation " + publicationID);
        TWUtils.log(mContext, "downloadPdfInformation for publicationID: " + publicationID, DownloadHelperParser.class, "downloadPdfInformation()");

        if (!mErrorOccured) {
            final CdnXmlDownloadService cdnService = new CdnXmlDownloadService(mContext);
            final CdnXmlDownloadService.PublicationXmls xmls = cdnService.getPublicationXmls(publicationID);

            downloadPublicationPages(publicationID, xmls.publicationPages);
            downloadPublicationPageContent(publicationID, xmls.publicationPageContent);
            downloadPublicationPageContentItems(publicationID, xmls.publicationPageContentItems);
            // Without enrichment the extra content items section is not stored at all, even if the
            // bundle contains it.
            if(TWAppManager.isReplicaEnrichmentAvailable(mContext)){
                downloadPublicationPageExtraContentItems(publicationID, xmls.publicationPageExtraContentItems);
            }

        } else {
            TWUtils.log(mContext, "stop downloader: error!, publicationID:" + publicationID, DownloadHelperParser.class, "downloadPdfInformation()");

            Log.e(TAG, "stop downloader: error!");
        }
    }

    /**
     * Fetches one content item image into its local path unless a file is already there. The
     * requested light size comes from ReplicaLightController's article image width and height, and
     * a failure is only logged.
     */
    private void downloadContentItemImage(final int contentItemID, final int publicationID) throws TWApiException {


        File target = ContentHelper.filePathForContentItemId(publicationID, contentItemID, mContext);
        if (!target.exists()) {
            TWApiClient client = new TWApiClient(mContext);
            client.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                @Override
                public void onFileDownload() {

                }

                @Override
                public void onFileFailed() {
                    Log.e(TAG, "content item image download failed: " + contentItemID);
                }
            });
            int width = ReplicaLightController.getInstance().getReplicaArticleImageLightWidth();
            int height = ReplicaLightController.getInstance().getReplicaArticleImageLightHeight();
            client.downloadAndSaveFile(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "1024", "768", "" + width, "" + height, String.valueOf(contentItemID), "image/", true, target, "image/");
        }
    }

    /**
     * Downloads one page's preview image, then its PDF, and records the outcome through
     * markPdfFileDownloaded or markPdfFileAsFailed. When the preview file already exists, the page
     * is marked downloaded at once without checking or fetching its PDF.
     */
    private void downloadPublicationPageForPublicationID(final int publicationPageID, final int publicationID) throws TWApiException {

        // A parse failure also stops file downloads; the page then never reports back, so its
        // publication's completion check does not run.
        if (mErrorOccured) {
            return;
        }

        final File target = PublicationPageHelper.previewFilePathForPublicationPageID(publicationID, publicationPageID, mContext);

        final File pdfTarget = PublicationPageHelper.pdfFilePathForPublicationPageID(publicationID, publicationPageID, mContext);

        if (target.exists() == false) {
            final TWApiClient client = new TWApiClient(mContext);
            final TWApiClient apiPdfClient = new TWApiClient(mContext);

            // The PDF client reports the page's final outcome; both branches advance the
            // per-publication counter exactly once.
            apiPdfClient.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                @Override
                public void onFileDownload() {
                    Log.e(TAG, "page pdf download succefull: " + publicationPageID);

                    try {
                        markPdfFileDownloaded(publicationPageID);
                    } catch (TWApiException e1) {

                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFileFailed() {
                    Log.e(TAG, "page pdf download failed: " + publicationPageID);
                    try {
                        // A failed PDF download is recorded as failed. The page still counts
                        // toward the total, so the publication can reach its completion check
                        // and is retried.
                        markPdfFileAsFailed(publicationID, publicationPageID);
                    } catch (TWApiException e1) {

                        e1.printStackTrace();
                    }
                }
            });

            // The image client runs first; its success leads to the PDF request, and its failure
            // ends the page without one.
            client.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                @Override
                public void onFileDownload() {
                    try {

                        // The 160x225 PNG thumbnail is written on its own thread, started before
                        // the PDF request, so resizing doesn't hold up that request; a resize
                        // failure is only logged.
                        Thread thread1 = new Thread("resizer thread - publicationID, publicationPageID: " + publicationID + "," + publicationPageID) {
                            @Override
                            public void run() {

                                try {
                                    File thumbFile = PublicationPageHelper.previewThumbnailFilePathForPublicationPageID(publicationID, publicationPageID, mContext);
                                    ScalingUtilities.saveThumbnailToFile(target.getAbsolutePath(), thumbFile.getAbsolutePath(), 160, 225, Bitmap.CompressFormat.PNG);
                                } catch (IOException e1) {
                                    Log.e(TAG, "page image thumbnail creation failed: " + publicationPageID);
                                    e1.printStackTrace();
                                }
                            }
                        };
                        thread1.start();

                        // The PDF is saved to the page's PDF path as application/pdf; its outcome
                        // arrives through the apiPdfClient listener set above.
                        apiPdfClient.downloadAndSaveFile(ReplicaReaderConfigurator
                                        .getInstance().getReplicaApiConfiguration().getApiUrl(),
                                "", "", "", "",
                                String.valueOf(publicationPageID), "pdf/",
                                true, pdfTarget, "application/pdf");
                    } catch (TWApiException e) {

                        e.printStackTrace();
                    }
                }

                // A failed preview counts as a finished page through markPdfFileAsFailed, and the
                // PDF is never requested.
                @Override
                public void onFileFailed() {
                    Log.e(TAG, "page image download failed: " + publicationPageID);
                    try {
                        markPdfFileAsFailed(publicationID, publicationPageID);
                    } catch (TWApiException e1) {

                        e1.printStackTrace();
                    }
                }
            });

            List<NameValuePair> parameters = new ArrayList<>();
            if (!TWUtils.isTablet(mContext)) {
                if (TWPreferencesHelper.getPageQuality(mContext) != 0) {
                    TWPreferencesHelper.getPageQuality(mContext);
                }
            }
            int width = ReplicaLightController.getInstance().getReplicaLightWidth();
            int height = ReplicaLightController.getInstance().getReplicaLightHeight();
            // The preview image request goes out as soon as the listeners are set. The image
            // client's callback sends the PDF request through the PDF client after it starts the
            // thumbnail.
            client.downloadAndSaveFile(ReplicaReaderConfigurator
                            .getInstance().getReplicaApiConfiguration().getApiUrl(),
                    "", "", "", "",
                    String.valueOf(publicationPageID), "image/",
                    true, target, "image/");
        } else {
            markPdfFileDownloaded(publicationPageID);
        }

    }

    /**
     * Marks a page's PDF as downloaded and advances the counter. After the last pending page, the
     * publication is rechecked: with nothing missing it is marked downloaded, removed and the
     * queue moves on; otherwise it is retried until retryCount reaches twice
     * mNumberOfPublicationsToDownload. Example: with 3 publications, six retries are allowed and
     * the seventh incomplete recheck reports failure.
     */
    private void markPdfFileDownloaded(int publicationPageID) throws TWApiException {
        PublicationPageDao publicationPageDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();
        // load returns the stored row; the page must already exist, as written by the metadata
        // step.
        PublicationPage page = publicationPageDao.load((long) publicationPageID);
        page.setPDFDownloaded(true);
        publicationPageDao.update(page);

        publicationPageDownloadedCounter++;

        // Equality makes the check fire once per pass, on exactly the last callback of the
        // publication.
        if (numberOfPagesToDownloadForPublication == publicationPageDownloadedCounter) {
            // The recheck reads the table rather than trusting the counter, because failed pages
            // also advance the counter.
            int pagesNotDLcount = pagesNotDownloadedForPublicationID(mPubliationDownloading.getPublicationID()).size();
            if (pagesNotDLcount == 0) {
                ContentPackagePublicationDao dao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
                mPubliationDownloading.setDownloaded(true);
                dao.update(mPubliationDownloading);
                publicationsToDownload.remove(mPubliationDownloading);

                downloadPublicationFilesInQueue();
            } else {
                // retryCount is shared across the run, so retries used by one publication reduce
                // what is left for the next.
                if (retryCount == (mNumberOfPublicationsToDownload * 2)) {
                    listener.onDownloadFailed(new TWApiException("DownloadHelperParser - exceeded number of retry's!!"));
                } else {
                    retryCount++;
                    downloadPublicationFilesInQueue();
                }
            }
        }

        // Fired after any queue advance, so for the last page this notice follows the next
        // publication's requests or onDownloadFinished.
        listener.onPDFFileDownloadComplete();
    }

    /**
     * Counterpart of markPdfFileDownloaded for a failed page: clears the downloaded flag, deletes
     * the page's preview image and runs the same end-of-publication check. It does not fire
     * onPDFFileDownloadComplete.
     */
    private void markPdfFileAsFailed(int publicationID, int publicationPageID) throws TWApiException {

        Log.e(TAG, "markPdfFileAsFailed: " + publicationPageID);

        PublicationPageDao publicationPageDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();
        PublicationPage page = publicationPageDao.load((long) publicationPageID);
        page.setPDFDownloaded(false);
        publicationPageDao.update(page);


        // The preview is deleted because downloadPublicationPageForPublicationID treats an
        // existing preview as a finished page; keeping it would let the retry pass mark the page
        // downloaded without fetching its PDF.
        final File pdfTarget = PublicationPageHelper.previewFilePathForPublicationPageID(publicationID, publicationPageID, mContext);
        if (pdfTarget.exists()) {
            Log.d(TAG, "delete file " + pdfTarget.getAbsolutePath());
            pdfTarget.delete();
        }

        publicationPageDownloadedCounter++;

        // Same completion rule as markPdfFileDownloaded; a failure here makes the recheck find
        // missing pages, which leads to a retry or the final failure.
        if (numberOfPagesToDownloadForPublication == publicationPageDownloadedCounter) {
            int pagesNotDLcount = pagesNotDownloadedForPublicationID(mPubliationDownloading.getPublicationID()).size();
            if (pagesNotDLcount == 0) {
                ContentPackagePublicationDao dao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
                mPubliationDownloading.setDownloaded(true);
                dao.update(mPubliationDownloading);
                publicationsToDownload.remove(mPubliationDownloading);

                downloadPublicationFilesInQueue();
            } else {
                Log.e(TAG, "ERROR!! RETRY!! " + retryCount + " --> not all files downloaded in this publication!!");
                if (retryCount == (mNumberOfPublicationsToDownload * 2)) {
                    listener.onDownloadFailed(new TWApiException("DownloadHelperParser - exceeded number of retry's!!"));
                } else {
                    retryCount++;
                    downloadPublicationFilesInQueue();
                }
            }
        }

    }


    /**
     * Existing pages keep their stored downloaded flag; new pages start as not downloaded.
     */
    private void downloadPublicationPages(final int publicationID, XmlDom sr) throws TWApiException {
        Log.d(TAG,"downloadPublicationPages "+publicationID);
        TWUtils.log(mContext, "downloadPublicationPages publicationID:" + publicationID, DownloadHelperParser.class, "downloadPublicationPages()");


        if (mErrorOccured) {
            return;
        }

        // Every exception in this method, including the TWApiException thrown for a missing bundle
        // section, is caught below and rethrown as a new TWApiException carrying the message.
        try {
            if (sr != null && sr instanceof XmlDom) {

                List<XmlDom> links = sr.tags("page");

                final List<XmlDom> pages = links;


                final PublicationPageDao pagesDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        for (XmlDom node : pages) {
                            long publicationPageID = Long.valueOf(node.text("PublicationPageID"));

                            // publicationPageForXmlEntry leaves the publication ID and downloaded
                            // flag unset, so both are filled in here before the row is written.
                            PublicationPage newPage = publicationPageForXmlEntry(node);
                            newPage.setPublicationID(publicationID);

                            PublicationPage storedPage = pagesDao.load(publicationPageID);
                            if (storedPage != null) {
                                newPage.setPDFDownloaded(storedPage.getPDFDownloaded());
                                pagesDao.update(newPage);
                            } else {
                                newPage.setPDFDownloaded(false);
                                pagesDao.insert(newPage);
                            }
                        }
                    }
                };

                // One transaction covers all pages of the bundle, so a bad entry rolls back the
                // whole section.
                MinolixSDKInternal.getInstance().getDaoSession().runInTx(r);
            } else {
                mErrorOccured = true;
                throw new TWApiException("DownloadHelperParser - error parsing publication pages");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }

    /**
     * Upserts page-to-content placements from the publicationpage tags, keyed by
     * PublicationPageContentID and stamped with the publication ID. A null section sets
     * mErrorOccured and throws; parse and constraint errors are rethrown as TWApiException without
     * setting the flag.
     */
    private void downloadPublicationPageContent(final int publicationID, XmlDom sr) throws TWApiException {
        TWUtils.log(mContext, "downloadPublicationPageContent publicationID:" + publicationID, DownloadHelperParser.class, "downloadPublicationPageContent()");

        if (mErrorOccured) {
            return;
        }

        if (sr != null && sr instanceof XmlDom) {
            List<XmlDom> links = sr.tags("publicationpage");

            final List<XmlDom> pages = links;

            final PublicationPageContentDao pageContentDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao();


            try {

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        for (XmlDom node : pages) {
                            // The key is read first only to decide between update and insert; the
                            // row object itself is built from the same node.
                            long publicationPageContentID = Long.valueOf(node.text("PublicationPageContentID"));

                            PublicationPageContent newPageContent = publicationPageContentForXmlEntry(node);
                            newPageContent.setPublicationID(publicationID);

                            if (pageContentDao.load(publicationPageContentID) != null) {
                                pageContentDao.update(newPageContent);
                            } else {
                                pageContentDao.insert(newPageContent);
                            }
                        }
                    }
                };

                MinolixSDKInternal.getInstance().getDaoSession().runInTx(r);


            } catch (IllegalArgumentException | SQLiteConstraintException e) {
                e.printStackTrace();
                throw new TWApiException("DownloadHelperParser - " + e.getMessage());
            }
        } else {
            mErrorOccured = true;
            throw new TWApiException("DownloadHelperParser - error parsing page content");
        }
    }

    /**
     * Upserts each content element and its nested ContentItem children. Each child gets its
     * parent's content ID, which is what downloadContentItems later matches through
     * PUBLICATION_PAGE_CONTENT to find a page's images.
     */
    private void downloadPublicationPageContentItems(final int publicationID, XmlDom sr) throws TWApiException {
        TWUtils.log(mContext, "downloadPublicationPageContentItems publicationID:" + publicationID, DownloadHelperParser.class, "downloadPublicationPageContentItems()");

        if (mErrorOccured) {
            return;
        }

        if (sr != null && sr instanceof XmlDom) {
            List<XmlDom> links = sr.tags("content");

            final List<XmlDom> pages = links;

            final ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
            final ContentDao contentDao = MinolixSDKInternal.getInstance().getDaoSession().getContentDao();

            try {

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        for (XmlDom node : pages) {

                            // contentForXmlEntry reads only ID and category, so the publication ID
                            // is added here before the row is written.
                            Content content = contentForXmlEntry(node);
                            long contentID = content.getContentID();
                            content.setPublicationID(publicationID);

                            if (contentDao.load(contentID) != null) {
                                contentDao.update(content);
                            } else {
                                contentDao.insert(content);
                            }
                            // Children are written in the same transaction as their parent, so a
                            // failing child rolls back the whole section.
                            List<XmlDom> contentItems = node.tags("ContentItem");
                            for (XmlDom itemNode : contentItems) {
                                ContentItem contentItem = contentItemForXmlEntry(itemNode);
                                contentItem.setContentID(content.getContentID());

                                if (contentItemDao.load(contentItem.getContentItemId()) != null) {
                                    contentItemDao.update(contentItem);
                                } else {
                                    contentItemDao.insert(contentItem);
                                }

                            }
                        }
                    }
                };

                MinolixSDKInternal.getInstance().getDaoSession().runInTx(r);

            } catch (IllegalArgumentException | NullPointerException | SQLException e) {
                e.printStackTrace();
                throw new TWApiException("DownloadHelperParser - " + e.getMessage());
            }
        } else {
            mErrorOccured = true;
            throw new TWApiException("DownloadHelperParser - error parsing page content items");
        }

    }

    /**
     * Upserts the extra page content items used for enrichment from the publicationpage tags.
     * Building each item also writes its RelatedContent mappings with insertOrReplace, within the
     * same transaction.
     */
    private void downloadPublicationPageExtraContentItems(final int publicationID, XmlDom sr) throws TWApiException {
        if (mErrorOccured) {
            return;
        }


        if (sr != null && sr instanceof XmlDom) {
            List<XmlDom> links = sr.tags("publicationpage");

            final List<XmlDom> pages = links;

            final PublicationPageContentItemDao pageContentDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentItemDao();


            try {

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        for (XmlDom node : pages) {
                            // The key is parsed again here only for the existence check;
                            // publicationPageContentItemForXmlEntry parses it for the row.
                            long publicationPageContentItemID = Long.valueOf(node.text("PublicationPageContentItemID"));
                            PublicationPageContentItem newItem = publicationPageContentItemForXmlEntry(node, publicationID);

                            if (pageContentDao.load(publicationPageContentItemID) != null) {
                                pageContentDao.update(newItem);
                            } else {
                                pageContentDao.insert(newItem);
                            }
                        }
                    }
                };

                MinolixSDKInternal.getInstance().getDaoSession().runInTx(r);

            } catch (IllegalArgumentException | SQLiteConstraintException e) {
                e.printStackTrace();
                throw new TWApiException("DownloadHelperParser - " + e.getMessage());
            }
        } else {
            mErrorOccured = true;
            throw new TWApiException("DownloadHelperParser - error parsing page content");
        }
    }


    /**
     * Upserts pages from a JSON object holding PublicationId and a PublicationPages array, in one
     * transaction. New rows start not downloaded; existing rows are updated with an object whose
     * downloaded flag is not copied from the stored row.
     */
    public void insertTOPublicationPages(final JSONObject obj) throws TWApiException {

        final PublicationPageDao pagesDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao();


        try {

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    try {
                        JSONArray pagesArray = obj.getJSONArray("PublicationPages");
                        // Both keys are read before the loop, so a missing PublicationId writes no
                        // page.
                        long publicationID = obj.getLong("PublicationId");
                        for (int i = 0; i < pagesArray.length(); i++) {
                            JSONObject page = pagesArray.getJSONObject(i);
                            long publicationPageID = page.getLong("PublicationPageId");
                            PublicationPage newPage = publicationPageForTOJsonObject(page);
                            newPage.setPublicationID(publicationID);

                            if (pagesDao.load(publicationPageID) != null) {
                                pagesDao.update(newPage);
                            } else {
                                newPage.setPDFDownloaded(false);
                                pagesDao.insert(newPage);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error is caught inside the transaction, so it goes to the
                        // listener instead of being thrown and pages written before it still
                        // commit.
                        e.printStackTrace();
                        listener.onDownloadFailed(new TWApiException("DownloadHelperParser - JSON Error, downloading publication pages"));
                    } catch (TWApiException e) {
                        // A malformed page entry arrives as TWApiException from
                        // publicationPageForTOJsonObject; it is only logged, ends the loop and
                        // earlier pages still commit.
                        e.printStackTrace();
                    }
                }
            };

            MinolixSDKInternal.getInstance().getDaoSession().runInTx(r);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }


    public void downloadTOPublicationZipForContentPackage(final int contentPackageId) {
    }

    /**
     * Builds unsaved PublicationPage objects from the PublicationPages array with only ID, number
     * and category set; any JSON error becomes a TWApiException and no partial list is returned.
     */
    public ArrayList<PublicationPage> publicationPagesForContentpackageId(JSONObject obj) throws TWApiException {

        try {
            JSONArray pagesArray = obj.getJSONArray("PublicationPages");

            ArrayList<PublicationPage> pages = new ArrayList<>();

            for (int i = 0; i < pagesArray.length(); i++) {
                JSONObject pageObj = pagesArray.getJSONObject(i);
                PublicationPage page = publicationPageForTOJsonObject(pageObj);
                pages.add(page);
            }

            return pages;

        } catch (JSONException e) {
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }

    /**
     * Reads the Pages array into TWPublicationPage objects holding each page ID and the Name of
     * its nested PageTemplate; one missing key fails the whole list.
     */
    public ArrayList<TWPublicationPage> pageTemplatesForContentPackageId(JSONObject obj) throws TWApiException {

        try {
            JSONArray pagesArray = obj.getJSONArray("Pages");

            ArrayList<TWPublicationPage> pages = new ArrayList<>();

            for (int i = 0; i < pagesArray.length(); i++) {
                JSONObject pageObj = pagesArray.getJSONObject(i);
                TWPublicationPage page = new TWPublicationPage();
                page.setPublicationPageId(pageObj.getInt("PublicationPageId"));
                page.setPageTemplateName(pageObj.getJSONObject("PageTemplate").getString("Name"));
                pages.add(page);
            }

            return pages;

        } catch (JSONException e) {
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }


    /**
     * Copies a list entry's fields onto the given row, new or loaded, and returns the same object.
     * Downloaded and last page are not touched, which is how existing rows keep them.
     */
    private ContentPackagePublication publicationForXmlEntry(XmlDom node, ContentPackagePublication object) {

        object.setContentPackageID(Integer.valueOf(node.text("ContentPackageID")));
        object.setPublicationID(Long.valueOf(node.text("PublicationID")));
        object.setPublicationName(node.text("PublicationName"));
        object.setPublicationType(node.text("PublicationType"));
        object.setPublicationPosition(Integer.valueOf(node.text("PublicationPosition")));
        object.setPublicationThumbnail(Integer.valueOf(node.text("ThumbnailPublicationPageID")));
        object.setImagesAvailable(stringToBoolean(node.text("ImagesAvailable")));
        object.setTextAvailable(stringToBoolean(node.text("TextAvailable")));
        object.setOptional(stringToBoolean(node.text("DownloadOptional")));
        String numberOfPages = node.text("NumberOfPages");
        // An empty NumberOfPages becomes 0 instead of failing Integer.valueOf; the other numeric
        // fields must be present and numeric.
        if (!numberOfPages.equals("")) {
            object.setNumberOfPages(Integer.valueOf(node.text("NumberOfPages")));
        } else {
            object.setNumberOfPages(0);
        }

        object.setPublicationTitleFormat(node.text("PublicationTitleFormat"));
        object.setShelfDate(node.text("ShelfDate"));

        return object;
    }

    /**
     * Builds a page row from XML; the caller sets the publication ID and downloaded flag.
     */
    private PublicationPage publicationPageForXmlEntry(XmlDom node) {
        PublicationPage object = new PublicationPage();

        object.setPublicationPageID(Long.valueOf(node.text("PublicationPageID")));
        object.setPageNumber(Integer.valueOf(node.text("PageNumber")));
        object.setPageLabel(node.text("PageLabel"));
        object.setPagePositionType(node.text("PagePositionType"));
        object.setPageCategory(node.text("PageCategory"));
        object.setExternalPageReference(node.text("ExternalPageReference"));

        return object;
    }

    /**
     * Reads only PublicationPageId, PageNumber and PageCategory; a missing key becomes a
     * TWApiException.
     */
    private PublicationPage publicationPageForTOJsonObject(JSONObject object) throws TWApiException {
        PublicationPage newPage = new PublicationPage();

        try {
            newPage.setPublicationPageID(object.getLong("PublicationPageId"));
            newPage.setPageNumber(object.getInt("PageNumber"));
            newPage.setPageCategory(object.getString("PageCategory"));
            return newPage;
        } catch (JSONException e) {
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }


    }

    /**
     * Builds a placement row from XML; the publication ID is set by the caller.
     */
    private PublicationPageContent publicationPageContentForXmlEntry(XmlDom node) {
        PublicationPageContent object = new PublicationPageContent();

        object.setPublicationPageContentID(Long.valueOf(node.text("PublicationPageContentID")));
        object.setPublicationPageID(Long.valueOf(node.text("PublicationPageID")));
        object.setContentID(Integer.valueOf(node.text("ContentID")));
        object.setStartX(Integer.valueOf(node.text("StartX")));
        object.setStartY(Integer.valueOf(node.text("StartY")));
        object.setWidth(Integer.valueOf(node.text("Width")));
        object.setHeight(Integer.valueOf(node.text("Height")));
        int order = 0;
        // Order is optional: when node.text returns null for it the order stays 0, otherwise it
        // must parse as an integer.
        if (node.text("Order") != null) {
            order = Integer.valueOf(node.text("Order"));


        }
        object.setOrder(order);
        return object;
    }

    /**
     * Besides building the item, writes one ContentItemMapping per RelatedContent child, linking
     * the related content item to this placement and publication. The mappings go straight to
     * their DAO while the item itself is written by the caller.
     */
    private PublicationPageContentItem publicationPageContentItemForXmlEntry(XmlDom node, int publicationID) {
        PublicationPageContentItem object = new PublicationPageContentItem();

        long publicationPageContentItemID = Long.valueOf(node.text("PublicationPageContentItemID"));

        object.setPublicationPageContentItemID(publicationPageContentItemID);
        object.setPublicationPageID(Long.valueOf(node.text("PublicationPageID")));
        object.setContentItemID(Integer.valueOf(node.text("ContentItemID")));
        object.setContentID(Integer.valueOf(node.text("ContentID")));
        object.setStartX(Integer.valueOf(node.text("StartX")));
        object.setStartY(Integer.valueOf(node.text("StartY")));
        object.setWidth(Integer.valueOf(node.text("Width")));
        object.setHeight(Integer.valueOf(node.text("Height")));
        object.setPublicationID(publicationID);
        List<XmlDom> relatedContent = node.tags("RelatedContent");

        for (XmlDom relatedContentItem : relatedContent) {
            long relatedContentItemId = Long.valueOf(relatedContentItem.text("RelatedContentItemId"));
            ContentItemMapping mapping = mappingForContentItemId(relatedContentItemId, publicationPageContentItemID, publicationID);
            MinolixSDKInternal.getInstance().getDaoSession().getContentItemMappingDao().insertOrReplace(mapping);
        }
        return object;
    }

    private ContentItemMapping mappingForContentItemId(long id, long publicationPageContentItemID, long publicationID) {
        ContentItemMapping object = new ContentItemMapping();
        object.setContentItemID(id);
        object.setPublicationPageContentItemID(publicationPageContentItemID);
        object.setPublicationID(publicationID);
        return object;
    }

    /**
     * Reads only the ID and category; the caller adds the publication ID.
     */
    private Content contentForXmlEntry(XmlDom node) {
        Content object = new Content();

        object.setContentID(Long.valueOf(node.text("ContentID")));
        object.setCategory(node.text("Category"));

        return object;
    }

    /**
     * Maps the ContentType attribute to the internal type names that downloadContentItems and
     * downloadEnrichmentContentItems query on. Example: "graphic/jpeg" becomes ContentItemImage
     * and "imageEnrichment/JPEG" becomes ContentItemImageEnrichment; any other type is stored
     * unchanged.
     */
    private ContentItem contentItemForXmlEntry(XmlDom node) {
        long id = Long.valueOf(node.text("ContentItemID"));
        ContentItem object = new ContentItem(id);

        String contentType = node.attr("ContentType");
        Log.d(TAG,"contentType "+contentType);
        // The first three checks are case-sensitive, the last two ignore case.
        if (contentType.equals("text/xml")) {
            contentType = "ContentItemText";
        } else if (contentType.equals("text/advertise")) {
            contentType = "ContentItemAdvertise";
        } else if (contentType.equals("image/jpeg") || contentType.equals("graphic/jpeg")) {
            contentType = "ContentItemImage";
        } else if (contentType.equalsIgnoreCase("imageEnrichment/jpeg")) {
            contentType = "ContentItemImageEnrichment";
        } else if (contentType.equalsIgnoreCase("author/xml")) {
            contentType = "ContentItemAuthorText";
        }

        object.setContentItemUrl(node.text("ContentItemUrl"));
        object.setContentType(contentType);
        object.setTitle(node.text("Title"));
        object.setShortText(node.text("ShortText"));
        object.setSubTitle(node.text("SubTitle"));
        object.setIntroText(node.text("Introduction"));
        object.setHtmlText(node.text("HtmlText"));
        object.setAuthor(node.text("Author"));
        object.setByline(node.text("Byline"));
        object.setExternalContentItemReference(node.text("ExternalContentItemReference"));
        object.setSuperTitle(node.text("SupTitle"));
        return object;
    }

    /**
     * Only the exact lowercase string "true" gives true; "True", "1" or an empty value give false.
     */
    private boolean stringToBoolean(String value) {
        if (value.equals("true")) {
            return true;
        } else {
            return false;
        }
    }
}
