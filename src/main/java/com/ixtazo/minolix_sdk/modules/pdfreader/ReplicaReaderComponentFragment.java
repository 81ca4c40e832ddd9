/*
 * Hosts a PDF viewer that shows a publication while its pages download, driven through the nested
 * Controller. A Controller binds itself with control, and displayPublication calls open, which
 * builds a runnable that turns the file URIs into a DownloadSource, sets up the viewer, loads the
 * source and wires viewer callbacks back to the controller. The runnable is posted to the
 * fragment's view, or kept until onViewCreated if the view does not exist yet. Download
 * observation starts on load and in onStart and stops in onStop, and the viewer is recycled when
 * the view is destroyed.
 */
package com.ixtazo.minolix_sdk.modules.pdfreader;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderStyle;
import com.ixtazo.minolix_sdk.exposed.constants.PageDisplayMode;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.OnLoadCompleteListener;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.OnPageChangeListener;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.OnPageTapListener;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.OnVisibleAreaChangeListener;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReplicaReaderComponentFragment extends Fragment {

    private PdfViewer pdfViewer;

    private Controller controller;
    /**
     * Pending publication setup from open; it clears itself when it runs, so a later onViewCreated
     * does not run it again.
     */
    private Runnable runnable;

    private DownloadSource downloadSource;
    private PageDisplayMode pageDisplayMode = PageDisplayMode.SINGLE_PAGE;
    /**
     * Index of the first visible page, updated from page change events and read by getCurrentPage.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_replica_reader_component, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before the pending runnable is posted below, because that runnable uses
        // pdfViewer.
        pdfViewer = requireView().findViewById(R.id.pdf_view);
        ReplicaReaderStyle replicaReaderStyle = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle();
        if (replicaReaderStyle != null) {
            pdfViewer.setBackgroundColor(replicaReaderStyle.getBackgroundColor());
        }

        // Runs setup that open had to defer because the view had not been created yet.
        if (runnable != null) {
            view.post(runnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null until a publication has been opened; after onStop closed the source, this resumes
        // observing and catches up on pages downloaded in the meantime.
        if (downloadSource != null) {
            downloadSource.startObserving();
        }
    }

    private void open(int contentPackageId,
                      int publicationId,
                      List<Uri> pdfFiles,
                      List<Uri> pagePreviewFiles,
                      PageDisplayMode pageDisplayMode,
                      int startPage) {
        runnable = () -> {
            // Cleared first so onViewCreated will not post this setup again.
            runnable = null;

            // Skips setup if the fragment is no longer attached to an activity when the post runs.
            if (getActivity() == null) {
                return;
            }

            List<File> pdfFilesFiles = new ArrayList<>();
            for (Uri pdfFileUri : pdfFiles) {
                // Only the URI path is used, so each URI has to point to a local file.
                String path = pdfFileUri.getPath();
                File file = new File(path);
                pdfFilesFiles.add(file);
            }

            List<File> pagePreviewFilesFiles = new ArrayList<>();
            for (Uri pagePreviewFileUri : pagePreviewFiles) {
                String path = pagePreviewFileUri.getPath();
                File file = new File(path);
                pagePreviewFilesFiles.add(file);
            }

            // Starts with an empty enrichment map; constructing the source already announces the
            // pages the kit reports as downloaded.
            downloadSource = new DownloadSource(contentPackageId, publicationId, pdfFilesFiles, pagePreviewFilesFiles, new HashMap<>());
            ReplicaReaderComponentFragment.this.pageDisplayMode = pageDisplayMode;

            ReplicaReaderStyle replicaReaderStyle = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle();
            if (replicaReaderStyle != null)  {
                pdfViewer.setProgressBarColor(replicaReaderStyle.getMainColor());
            }
            // Only TWO_PAGES turns on dual pages; any other mode shows single pages.
            pdfViewer.setDualPageMode(pageDisplayMode == PageDisplayMode.TWO_PAGES);
            pdfViewer.jumpTo(startPage);

            pdfViewer.load(downloadSource);
            // Observation starts right after loading so that later download events reach the
            // viewer.
            downloadSource.startObserving();

            pdfViewer.callbacks.setOnLoadComplete(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages, float pageWidth, float pageHeight) {
                    if (controller != null) {
                        controller.onDocumentLoaded();
                    }
                }
            });

            pdfViewer.callbacks.setOnPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(Integer[] pageNumbers, int oldRemainderPxOffset) {
                    // Only the first index is kept, so when several pages are shown the first one
                    // counts as current.
                    currentPage = pageNumbers[0];
                    if (controller != null) {
                        controller.onPagesOpened(pageNumbers);
                    }
                }
            });

            pdfViewer.callbacks.setOnPageTap(new OnPageTapListener() {
                @Override
                public void onPageTapped(int pageIndex, PointF point) {
                    controller.onPageClicked(pageIndex, point);
                }
            });

            pdfViewer.callbacks.setOnVisibleAreaChangeListener(new OnVisibleAreaChangeListener() {
                @Override
                public void onVisibleAreaChanged(VisibleAreaChangedEvent event) {
                    if (event != null && controller != null) {
                        controller.onVisibleAreaChanged(event);
                    }
                }
            });

        };

        // If the view already exists, the setup runs on its next post; otherwise it waits for
        // onViewCreated.
        View view = getView();
        if (view != null) {
            view.post(runnable);
        }
    }

    /**
     * Needs the view to have been created, since pdfViewer is only assigned in onViewCreated.
     */
    public void openPage(int pageNumber) {
        pdfViewer.jumpTo(pageNumber, false);
    }

    @Override
    public void onStop() {
        if (downloadSource != null) {
            // Removes the download listener so no page events arrive while stopped; onStart adds
            // it back.
            downloadSource.close();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (pdfViewer != null) {
            // pdfViewer is null if the view was never created, so recycling is skipped in that
            // case.
            pdfViewer.recycle();
        }
        super.onDestroyView();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public PageDisplayMode getPageMode() {
        return pageDisplayMode;
    }

    /**
     * Default listener that ignores every event; subclasses override what they need, and control
     * must be called before any method that uses the fragment.
     */
    public static class Controller implements ReplicaReaderComponentListener {

        private ReplicaReaderComponentFragment componentFragment;

        /**
         * Links both ways so the fragment can forward viewer events to this controller.
         */
        public void control(ReplicaReaderComponentFragment componentFragment) {
            this.componentFragment = componentFragment;
            componentFragment.controller = this;
        }

        public void displayPublication(int contentPackageId,
                                       int publicationId,
                                       List<Uri> pdfFilesLocalUrl,
                                       List<Uri> pagePreviewFilesLocalUrl,
                                       PageDisplayMode pageDisplayMode,
                                       int startPage) {
            componentFragment.open(contentPackageId, publicationId, pdfFilesLocalUrl, pagePreviewFilesLocalUrl, pageDisplayMode, startPage);
        }

        /**
         * True once control has bound a fragment.
         */
        public boolean isInitialized() {
            return componentFragment != null;
        }

        public PageDisplayMode getPageMode() {
            return componentFragment.getPageMode();
        }

        public int getCurrentPage() {
            return componentFragment.getCurrentPage();
        }

        public void openPage(int pageNumber) {
            componentFragment.openPage(pageNumber);
        }

        @Override
        public void onZoomChanged(float newZoom) {
            // Nothing by default
        }
        @Override
        public void onPageClicked() {
            // Nothing by default
        }
        @Override
        public boolean onPageClicked(int pageNumber, PointF pointF) {
            return false;
        }
        @Override
        public boolean onEnrichmentClicked(int enrichmentId) {
            return false;
        }
        @Override
        public void onDocumentLoaded() {
            // Nothing by default
        }
        @Override
        public void onDocumentFailed() {
            // Nothing by default
        }

        @Override
        public void onPagesOpened(Integer[] pagesIndexes) {
            // to be overridden
        }

        @Override
        public void onVisibleAreaChanged(VisibleAreaChangedEvent event) {
            // Nothing by default
        }
    }

}
