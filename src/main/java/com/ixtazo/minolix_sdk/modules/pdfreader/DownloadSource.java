/*
 * Feeds a publication that is still downloading to the reader by announcing each page's preview
 * and PDF file as the download count grows. The constructor gives the superclass the page count,
 * identity page ids and the enrichments, then announces the pages already downloaded. While
 * observing, a download listener receives progress events, ignores those for other packages or
 * publications, and passes the new count to reportDownloadedPages, which walks from the stored
 * index up to that count. startObserving registers that listener with the shared reader kit, and
 * stopObserving or close removes it.
 */
package com.ixtazo.minolix_sdk.modules.pdfreader;

import android.util.SparseArray;

import com.minolix.sdk.logging.MinolixLogParams;
import com.minolix.sdk.logging.MinolixLogger;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderKit;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.listener.impl.ReplicaDownloadListenerAdapter;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.ProgressiveDocumentSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadSource extends ProgressiveDocumentSource {

    private final int contentPackageId;
    private final int publicationId;
    private final List<File> pdfFiles;
    private final List<File> pagePreviewFiles;

    /**
     * Index of the last page handled by reportDownloadedPages; it starts at 0, and each call
     * resumes its loop from this value.
     */
    private int reportedPageIndex;

    public DownloadSource(int contentPackageId,
                          int publicationId,
                          List<File> pdfFiles,
                          List<File> pagePreviewFiles,
                          HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        super(pdfFiles.size(), generatePageIds(pdfFiles.size()), enrichments);

        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.pdfFiles = pdfFiles;
        this.pagePreviewFiles = pagePreviewFiles;

        // Field initialisers have run by this point, so the lists, the listener and
        // reportedPageIndex (0) are ready; for example, with 3 pages already downloaded, pages 0
        // to 2 are announced here.
        int initialDownloadedPages = ReplicaReaderKit.getInstance().downloadedPagesCountForPublication(publicationId);
        reportDownloadedPages(initialDownloadedPages);
    }

    private final ReplicaDownloadListener downloadListener = new ReplicaDownloadListenerAdapter() {
        @Override
        public void onPublicationPageDownloaded(int newPackageId,
                                                int newPublicationId,
                                                int newDownloadedPages,
                                                int pageIndex) {
            // Events come from the whole kit, so both ids must match before the count is applied
            // to this source.
            if (newPackageId != contentPackageId || newPublicationId != publicationId) {
                return;
            }

            reportDownloadedPages(newDownloadedPages);
        }
    };

    private void reportDownloadedPages(int newDownloadedPages) {

        // Announces pages from reportedPageIndex up to newDownloadedPages - 1; a count at or below
        // the stored index does nothing.
        for (int i = reportedPageIndex; i < newDownloadedPages; i ++) {
            // Each file is announced only if its list holds index i, so a count larger than the
            // lists never reads past their end.
            if (pagePreviewFiles.size() > i) {
                onPreviewAvailable(i, pagePreviewFiles.get(i));
            }
            if (pdfFiles.size() > i) {
                onPageAvailable(i, pdfFiles.get(i));
            }

            // Log and mitigate IndexOutOfBoundsException
            if (pagePreviewFiles.size() <= i || pdfFiles.size() <= i) {
                logUnexpectedIndexOutOfBoundsException(newDownloadedPages);
            }

            // Stores the index just handled, not a count, so after announcing pages 0 to 2 this
            // holds 2.
            reportedPageIndex = i;
        }

    }

    /**
     * Sends a warning carrying the stored index, the download count and both list sizes, for when
     * the count outruns the file lists.
     */
    private void logUnexpectedIndexOutOfBoundsException(int newDownloadedPages) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("reportedPageIndex", reportedPageIndex );
        extras.put("downloadedPageIndex", newDownloadedPages );
        extras.put("nbPagePreviewFiles", pagePreviewFiles.size() );
        extras.put("nbPdfFiles", pdfFiles.size() );

        MinolixLogParams minolixLogParams = new MinolixLogParams()
                .withUnexpectedErrorEventAction()
                .withContentPackageId(contentPackageId)
                .withPublicationId(publicationId)
                .withExtras(extras);

        String message = "Mitigated IndexOutOfBoundsException on DownloadSource.reportDownloadedPages";
        MinolixLogger.generic.warn(message, minolixLogParams);
    }

    /**
     * Guards startObserving so the listener is added once until stopObserving clears the flag.
     */
    private boolean isObserving;
    public void startObserving() {
        if (!isObserving) {
            // Catches up on pages finished while not observing, before new events arrive through
            // the listener.
            int downloadedPagesCount = ReplicaReaderKit.getInstance()
                    .downloadedPagesCountForPublication(publicationId);
            reportDownloadedPages(downloadedPagesCount);
            ReplicaReaderKit.getInstance().addDownloadListener(downloadListener);
            isObserving = true;
        }
    }

    public void stopObserving() {
        // Runs without checking isObserving, so calling it while not observing still asks the kit
        // to remove the listener.
        ReplicaReaderKit.getInstance().removeDownloadListener(downloadListener);
        isObserving = false;
    }

    public void close() {
        stopObserving();
    }

    /**
     * Maps each page index to itself as a double; for 3 pages the ids are 0.0, 1.0 and 2.0.
     */
    private static SparseArray<Double> generatePageIds(int numPages) {
        SparseArray<Double> pageIds = new SparseArray<>(numPages);

        for (int i = 0; i < numPages; i++) {
            pageIds.put(i, (double) i);
        }

        return pageIds;
    }

}
