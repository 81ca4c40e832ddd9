/*
 * Downloads the four XML documents that describe one publication from the CDN in parallel and
 * returns them together. getPublicationXmls queues one task per document name on a shared static
 * thread pool, then blocks on the four futures in turn. Each task builds its request URL by
 * putting the document name into the XML pattern of the current download credentials. A task
 * retries until it has parsed a document or RETRIALS attempts are used. A document that still
 * fails after the last attempt comes back as null rather than as an exception.
 */
package com.ixtazo.minolix_sdk.old.api.cdn;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.androidquery.util.XmlDom;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CdnXmlDownloadService {

    private static final int TIMEOUT_INTERVAL = 5000;
    /**
     * Total number of attempts per document, counting the first: attempts 1 and 2 recurse on
     * failure, and attempt 3 returns whatever it got, possibly null.
     */
    private static final int RETRIALS = 3;

    private Context mContext;
    private int mTimeoutInterval = TIMEOUT_INTERVAL;

    public CdnXmlDownloadService(Context context) {
        this.mContext = context;
    }

    /**
     * Result holder for one publication; a field is null when its download produced no parsed
     * document on any attempt, since the tasks return null instead of throwing in that case.
     */
    public class PublicationXmls {
        public XmlDom publicationPages;
        public XmlDom publicationPageContent;
        public XmlDom publicationPageContentItems;
        public XmlDom publicationPageExtraContentItems;

        public PublicationXmls(XmlDom publicationPages, XmlDom publicationPageContent, XmlDom publicationPageContentItems, XmlDom publicationPageExtraConentItems) {
            this.publicationPages = publicationPages;
            this.publicationPageContent = publicationPageContent;
            this.publicationPageContentItems = publicationPageContentItems;
            this.publicationPageExtraContentItems = publicationPageExtraConentItems;
        }
    }

    public PublicationXmls getPublicationXmls(final int publicationId) throws TWApiException {
        // The shared static EXECUTOR of 3 threads is created on the first call and reused. So the
        // fourth download waits for a free thread, and concurrent calls share the same pool.
        synchronized (CdnXmlDownloadService.class) {
            if (EXECUTOR == null) {
                EXECUTOR = Executors.newFixedThreadPool(3);
            }
        }

        try {
            CdnDownloadHelper.compromiseCredentials();

            // The elapsed time logged after the last get covers both queuing the four tasks and
            // waiting for all of their results.
            long start = System.currentTimeMillis();
            Log.d("CdnDownloadService", "Start for xml files: 1");
            Future<XmlDom> fPages = getPublicationPages(publicationId);
            Log.d("CdnDownloadService", "Start for xml files: 2");
            Future<XmlDom> fContent = getPublicationPageContent(publicationId);
            Log.d("CdnDownloadService", "Start for xml files: 3");
            Future<XmlDom> fItems = getPublicationContentItems(publicationId);
            Log.d("CdnDownloadService", "Start for xml files: 4");
            Future<XmlDom> fExtra = getPublicationPageContentItems(publicationId);

            XmlDom pages = null;
            XmlDom content = null;
            XmlDom items = null;
            XmlDom extra = null;

            try {
                // The get calls block in this order, so the total wait is set by the slowest task.
                // An exception thrown inside a task, such as one from the credentials client call
                // that sits outside the attempt's try, arrives here wrapped and becomes a
                // TWApiException.
                pages = fPages.get();
                content = fContent.get();
                items = fItems.get();
                extra = fExtra.get();

                long finish = System.currentTimeMillis();
                Log.d("CdnDownloadService", "Finish for xml files: " + (finish - start));
            } catch (Exception e) {
                throw new TWApiException("Failed");
            }

            return new PublicationXmls(pages, content, items, extra);
        } catch (Exception e){
            e.printStackTrace();
            throw new TWApiException("Retrieving xmls for publication " + publicationId + "failed.");
        }
    }

    private static final String XML_TOKEN = "%XML_NAME%";

    /**
     * For publication 42 this yields the name GetPublicationPages-42, which is substituted for
     * %XML_NAME% in the credentials' XML pattern.
     */
    private Future<XmlDom> getPublicationPages(final int issueId) throws TWApiException {
        String xmlName = "GetPublicationPages-" + issueId;
        return getXmlFromCdn(new Pair<String, String>(XML_TOKEN, xmlName));
    }

    private Future<XmlDom> getPublicationPageContent(final int issueId) throws TWApiException {
        String xmlName = "GetPublicationPageContent-" + issueId;
        return getXmlFromCdn(new Pair<String, String>(XML_TOKEN, xmlName));
    }

    private Future<XmlDom> getPublicationContentItems(final int issueId) throws TWApiException {
        String xmlName = "GetPublicationContentItems-" + issueId;
        return getXmlFromCdn(new Pair<String, String>(XML_TOKEN, xmlName));
    }

    private Future<XmlDom> getPublicationPageContentItems(final int issueId) throws TWApiException {
        String xmlName = "GetPublicationPageContentItems-" + issueId;
        return getXmlFromCdn(new Pair<String, String>(XML_TOKEN, xmlName));
    }

    /**
     * Stays null until the first getPublicationXmls call. getXmlFromCdn submits to it directly, so
     * it must run only after that call has created the pool.
     */
    private static ExecutorService EXECUTOR = null;

    /**
     * Returns at once with a future; the work runs on a pool thread starting at attempt 1, and the
     * future yields that chain's final result, which may be null.
     */
    private Future<XmlDom> getXmlFromCdn(@SuppressWarnings("unchecked") final Pair<String, String>... pairs) throws TWApiException {
        return EXECUTOR.submit(new Callable<XmlDom>() {

            @Override
            public XmlDom call() throws Exception {
                return getXmlFromCdnAttempt(1, pairs);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private XmlDom getXmlFromCdnAttempt(int attempt, Pair<String, String>... pairs) throws TWApiException {
        // A client and credentials are requested again on every attempt, so a retry after a 403
        // uses whatever credentials the helper supplies next.
        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentialsHttpClient = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        HttpClient httpClient = downloadCredentialsHttpClient.httpClient;

        String xmlPattern = downloadCredentialsHttpClient.downloadCredentials.xmlPattern;

        // Starting from the raw pattern means that, with no pairs, the pattern itself is requested
        // unchanged.
        String requestPath = xmlPattern;

        int size = pairs.length;
        for (int i = 0; i < size; ++i) {
            Pair<String, String> pair = pairs[i];
            requestPath = xmlPattern.replace(pair.first, pair.second);
        }

        Log.d("getXmlFromCdnAttempt", "For " + requestPath);

        HttpGet request = new HttpGet(requestPath);

        XmlDom xmlDom = null;
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            int httpStatus = httpResponse.getStatusLine().getStatusCode();
            // Only 2xx bodies are parsed. Any other status throws into the catch below and leaves
            // xmlDom null, so the attempt counts as failed.
            if (httpStatus >= 200 && httpStatus < 300) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                xmlDom = new XmlDom(inputStream);
                inputStream.close();
            } else {
                if(httpStatus == 403) {
                    // Compromise the local credentials so that fresh ones are fetched on the next attempt
                    CdnDownloadHelper.compromiseCredentials();
                }
                throw new Exception("Failed status: " + httpStatus);
            }
        } catch (Exception ex) {
            // Network, status and parse errors are only printed here; the null result alone
            // decides whether another attempt follows.
            ex.printStackTrace();
        }

        // Retries follow at once with no delay; with RETRIALS at 3, a document that keeps failing
        // costs three requests before null is returned.
        if(xmlDom == null && attempt < RETRIALS) {
            return getXmlFromCdnAttempt(attempt+1, pairs);
        }

        return xmlDom;
    }
}
