package com.ixtazo.minolix_sdk.modules.reader_v4.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.Callbacks;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PageCanvasDrawResult;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.DocumentSource;
import com.ixtazo.minolix_sdk.modules.reader_v4.util.ActionDebouncer;
import com.ixtazo.minolix_sdk.modules.reader_v4.util.FileUtils;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.BasePdfPageView;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageAdapter;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageDataHolder;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.helper.PageCanvasDrawHelper;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.helper.PagesLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public final class PdfViewer extends FrameLayout {

    private static final String TAG = PdfViewer.class.getSimpleName();

    // === Properties =========================================================

    private PdfViewerSettings pdfSettings = new PdfViewerSettings.Builder().build();

    private final ActionDebouncer percentageInViewCallbackDebouncer = new ActionDebouncer(
            pdfSettings.areaInViewDebounceTimeMillis,
            pdfSettings.areaInViewDeadManTimeMillis,
            "percentageInViewDebounce"
    );

    /** Keep track of the viewer's state in order to execute specific events that depend on it. */
    private enum State { DEFAULT, LOADED, SHOWN, ERROR }
    private State state = State.DEFAULT;

    /** Callbacks for the different events that are emitted by the viewer. */
    public Callbacks callbacks;

    /** Page that is opened by default when the viewer is created. */
    private int defaultPage = 0;

    private ViewPager2 viewPager;
    private PdfPageAdapter viewPagerAdapter;

    /** PagesLoader that handles reading the documents and saves the created bitmaps in a cache. */
    private PagesLoader pagesLoader;

    /** Whether or not to use dualPage mode when in landscape mode. */
    private boolean dualPageMode;

    /** The current state of recycle of the PdfViewer. */
    private boolean recycled = true;

    /** Reference to the current loaded document source of the viewer. */
    private DocumentSource currentSource;

    private boolean canPreload;

    /** Debug view that shows information on the memory usage. */
    private TextView memoryDebugView;
    /** Track the state of the debug view, in order to avoid unnecessary calls to functions. */
    private boolean memoryDebugViewShown;

    // === Initialisation =====================================================

    public PdfViewer(Context context) {
        super(context);
        init(context);
    }

    public PdfViewer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public PdfViewer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) return;

        callbacks = new Callbacks();

        viewPager = new ViewPager2(context);
        viewPagerAdapter = new PdfPageAdapter(pdfSettings, pdfPageAdapterListener);

        addView(viewPager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(pdfSettings.viewPagerNbOffscreenViewsLeftRight);
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);

        memoryDebugView = new TextView(context);
        memoryDebugView.setBackgroundColor(Color.WHITE);
        memoryDebugView.setTextColor(Color.BLACK);
        memoryDebugView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        toggleMemoryDebugView(pdfSettings.showDebugOutlines);
    }

    // === Content population =================================================

    private synchronized void loadPages(int position) {
        // The range here follows the ViewPager's offscreen limit, while the neighbour range below
        // follows the render setting, so the two lists can differ in size.
        List<PdfPageDataHolder> visibleAndNearbyPages = pagesForViewPagerPosition(
                position, viewPager.getOffscreenPageLimit());

        // Nothing is done before a document is loaded or when the position maps to no pages at
        // all.
        if (pagesLoader == null || visibleAndNearbyPages == null || visibleAndNearbyPages.isEmpty()) {
            return;
        }

        int neighbourCount = pdfSettings.renderPdfCellsForNbOfNeighbouringPagesLeftRight;

        List<PdfPageDataHolder> visibleNotNearbyPages = pagesForViewPagerPosition(position, 0);
        // -1 marks "no visible page"; the clip below is skipped unless both ends are non-negative.
        int firstExistingPage = visibleNotNearbyPages.size() > 0 ? visibleNotNearbyPages.get(0).getPdfPageIndex() : -1;
        int lastExistingPage = visibleNotNearbyPages.size() > 0 ? visibleNotNearbyPages.get(visibleNotNearbyPages.size() - 1).getPdfPageIndex() : -1;

        List<PdfPageDataHolder> nearbyPages = null;
        if (neighbourCount > 0) {
            nearbyPages = pagesForViewPagerPosition(position, neighbourCount);
            // Keeps only the neighbours, so visible pages are not clipped twice with different
            // rules further down.
            nearbyPages.removeAll(visibleNotNearbyPages);

            if (nearbyPages.size() > 0) {
                // The page cache range is widened to cover the neighbours, so their cells survive
                // the clip.
                if (nearbyPages.get(0).getPdfPageIndex() < firstExistingPage) {
                    firstExistingPage = nearbyPages.get(0).getPdfPageIndex();
                }
                if (nearbyPages.get(nearbyPages.size() - 1).getPdfPageIndex() > lastExistingPage) {
                    lastExistingPage = nearbyPages.get(nearbyPages.size() - 1).getPdfPageIndex();
                }
            }
        }

        // Prioritise the loading of the currently active/visible pages, by clearing
        // any previous scheduled work that hadn't been executed yet.
        pagesLoader.clearRenderingExecutor();

        if (firstExistingPage >= 0 && lastExistingPage >= 0) {
            // Cells of pages outside the visible-plus-neighbour range are dropped before new work
            // is queued.
            pagesLoader.clipPageCache(firstExistingPage, lastExistingPage);
        }
        if (visibleAndNearbyPages.size() > 0) {
            // Thumbnails are kept for the wider offscreen range, which may be larger than the cell
            // range above.
            pagesLoader.clipThumbnailCache(
                    visibleAndNearbyPages.get(0).getPdfPageIndex(),
                    visibleAndNearbyPages.get(visibleAndNearbyPages.size() - 1).getPdfPageIndex()
            );
        }

        for (PdfPageDataHolder page : visibleNotNearbyPages) {
            // Visible pages keep either just the cells in their current render range or every cell
            // of their current zoom grid, depending on the setting.
            if (pdfSettings.shouldOnlyKeepVisiblePdfCellsInCache) {
                pagesLoader.clipPageToRenderRangeCache(page.getPdfPageIndex(), page.getRenderRange());
            } else {
                pagesLoader.clipPageZoomCache(page.getPdfPageIndex(), page.getTotalNbCellsInGrid(), false);
            }
        }
        if (nearbyPages != null) {
            for (PdfPageDataHolder page : nearbyPages) {
                // The true flag differs from the visible-page call, which passes false; neighbours
                // are clipped with it set.
                pagesLoader.clipPageZoomCache(page.getPdfPageIndex(), page.getTotalNbCellsInGrid(), true);
            }
        }

        updateMemoryDebugView();

        // Loading comes last so it runs on caches already trimmed to the new position.
        pagesLoader.loadPages(visibleAndNearbyPages, visibleNotNearbyPages, nearbyPages);
    }

    /** Update the text value for the memory debug view. */
    private void updateMemoryDebugView() {
        if (pdfSettings.showDebugOutlines && memoryDebugViewShown) {
            Runtime runtime = Runtime.getRuntime();

            // Values are in kB; "Av" is the JVM heap headroom, not device memory.
            long usedSize = (runtime.totalMemory() - runtime.freeMemory()) / 1024L;
            long maxSize = runtime.maxMemory() / 1024L;

            memoryDebugView.setText(
                    "Av: " + (maxSize - usedSize) + "kB, "
                            + "Used: " + usedSize + "kB, "
                            + "Max: " + maxSize + "kB"
            );
        }
    }

    private void reloadCurrentVisiblePages() {
        int position = viewPager.getCurrentItem();
        loadPages(position);
    }

    private void setPageSizeForPage(PdfPageDataHolder pageData) {
        SizeF pageSize = pagesLoader.getPageSize(pageData.getPdfPageIndex());
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In dual-page mode each page gets half the view width.
        float availableWidth = pdfSettings.dualPageMode ? getWidth() / 2.0F : getWidth();
        float parentHeight = (float) getHeight();

        // The last flag is set only for single-page landscape, which is the only case where the
        // page gets the whole landscape width.
        pageData.setPageSize(pageSize, availableWidth, parentHeight, isLandscape && !pdfSettings.dualPageMode);
    }

    private void setPageSizeForPage(int pageIndex) {
        PdfPageDataHolder pageData = viewPagerAdapter.getPdfPageDataHolderFor(pageIndex);
        if (pageData != null) {
            setPageSizeForPage(pageData);
        }
    }

    // === Current visible pages ==============================================

    private int getCurrentPageIndex() {
        List<PdfPageDataHolder> visiblePages = getCurrentVisiblePages();
        // Returns -1 in dual-page mode or when the position maps to no single page.
        if (!pdfSettings.dualPageMode && visiblePages.size() == 1) {
            return visiblePages.get(0).getPdfPageIndex();
        }
        return -1;
    }

    private int getCurrentLeftPageIndex() {
        List<PdfPageDataHolder> visiblePages = getCurrentVisiblePages();
        if (pdfSettings.dualPageMode && visiblePages.size() >= 1) {
            return visiblePages.get(0).getPdfPageIndex();
        }
        return -1;
    }

    private int getCurrentRightPageIndex() {
        List<PdfPageDataHolder> visiblePages = getCurrentVisiblePages();
        if (pdfSettings.dualPageMode && visiblePages.size() >= 1) {
            // A spread with only one existing page, such as the cover, reports that page as both
            // left and right.
            if (visiblePages.size() == 1) {
                return visiblePages.get(0).getPdfPageIndex();
            }
            return visiblePages.get(1).getPdfPageIndex();
        }
        return -1;
    }

    /** Get a list of all the pages that are currently visible on the screen. */
    private List<PdfPageDataHolder> getCurrentVisiblePages() {
        int currentTopLeftItem = viewPager.getCurrentItem();
        return pagesForViewPagerPosition(currentTopLeftItem, 0);
    }

    /**
     * Get the pages that are available on the screen when the view pager is on a certain position.
     * (If the viewer is in single page mode, the currentTopLeftItem takes the left page position.)
     *
     * @param currentTopLeftItem    the left page position of the view pager.
     * @param neighbourCount        if you want to get the pages that are not visible but that are
     *                                  part of the viewpager's offscreen page view range,
     *                                  you can pass on the range here.
     * @return                      a list of all pages that are currently visible, plus the up to a neighbourCount neighbour pages on each side.
     */
    private List<PdfPageDataHolder> pagesForViewPagerPosition(int currentTopLeftItem, int neighbourCount) {
        List<PdfPageDataHolder> visibleAndNearbyPages = new ArrayList<>();

        // In dual-page mode each adapter item shows two PDF pages, so item n covers pages 2n-1 and
        // 2n, and each neighbour item adds two pages per side. Example: item 3 with neighbourCount
        // 1 gives pages 3..8; in single mode item 3 with neighbourCount 1 gives pages 2..4.
        // Indices outside the document come back null from the adapter and are skipped, so item 0
        // in dual mode yields only page 0.
        int start = pdfSettings.dualPageMode ? (currentTopLeftItem * 2) - 1 - (neighbourCount * 2) : currentTopLeftItem - neighbourCount;
        int end = (pdfSettings.dualPageMode ? currentTopLeftItem * 2 : currentTopLeftItem) + (pdfSettings.dualPageMode ? neighbourCount * 2 : neighbourCount);
        for (int i = start; i <= end; i++) {
            PdfPageDataHolder data = viewPagerAdapter.getPdfPageDataHolderFor(i);
            if (data != null) {
                visibleAndNearbyPages.add(data);
            }
        }

        return visibleAndNearbyPages;
    }

    // === Visible area debounce ==============================================

    /**
     * Wrapper method for the ActionDebouncer class, to report the percentage in
     * view to the callback. Will delay the call to avoid callbacks firing too frequently.
     */
    private void debounceVisibleAreaEvent(final PdfPageDataHolder... visPages) {
        // The debouncer fires on a timer thread, so the report is posted back to the view's thread
        // before touching callbacks.
        percentageInViewCallbackDebouncer.debounceAction(new TimerTask() {
            @Override
            public void run() {
                // Report on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        reportVisibleAreaChangedEvent(visPages);
                    }
                });
            }
        });
    }

    /** Report the current percentage in view change. */
    private void reportVisibleAreaChangedEvent(PdfPageDataHolder... visPages) {
        ArrayList<VisibleAreaChangedEvent.VisiblePart> currentVisibleParts = new ArrayList<>();

        for (int i = 0; i < visPages.length; i++) {
            PdfPageDataHolder visiblePage = visPages[i];
            // The adapter may return null for indices past the document, so those holders are
            // skipped.
            if (visiblePage == null) {
                continue;
            }
            VisibleAreaChangedEvent.VisiblePart visiblePart = visiblePage.getVisiblePart();
            if (visiblePart.isVisible()) {
                currentVisibleParts.add(visiblePart);
            }
        }

        callbacks.callOnVisibleAreaChanged(new VisibleAreaChangedEvent(currentVisibleParts));
    }

    /** Check whether the given pages contain all pages of the current view pager item. */
    private boolean isEventForCurrentPages(PdfPageDataHolder... pages) {
        // Returns false if any page of the current item is absent from the event, so events from
        // offscreen items are ignored.
        int[] currentPages = viewPagerAdapter.mapAdapterIndexToPdfPageIndex(viewPager.getCurrentItem());
        for (int currentPage : currentPages) {
            boolean found = false;
            for (PdfPageDataHolder page : pages) {
                if (page != null && currentPage == page.getPdfPageIndex()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    // === ViewPager listener =================================================

    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pagesLoader == null) return;

            // The pager has settled exactly on a page; neighbours are reset so they are not shown
            // zoomed when swiped back in.
            if (positionOffset == 0) {
                View previous = viewPager.findViewWithTag(position - 1);
                View next = viewPager.findViewWithTag(position + 1);
                if (previous instanceof BasePdfPageView) {
                    ((BasePdfPageView) previous).resetScale();
                }
                if (next instanceof BasePdfPageView) {
                    ((BasePdfPageView) next).resetScale();
                }
                canPreload = true;
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pagesLoader == null) {
                return;
            }

            // Holds the PDF page indices of this one adapter item, one or two pages.
            int[] visibleCurrentAndNearbyPages = viewPagerAdapter.mapAdapterIndexToPdfPageIndex(position);
            PdfPageDataHolder[] nearbyPages = new PdfPageDataHolder[visibleCurrentAndNearbyPages.length];
            for (int i = 0; i < visibleCurrentAndNearbyPages.length; i++) {
                nearbyPages[i] = viewPagerAdapter.getPdfPageDataHolderFor(visibleCurrentAndNearbyPages[i]);
            }
            // Cancel any previous visibility interval debounces they shouldn't fire anymore.
            percentageInViewCallbackDebouncer.clear();

            // Pending visibility reports belong to the previous item, so they are cleared before
            // the change is announced.
            callbacks.callOnPageChange(visibleCurrentAndNearbyPages, pagesLoader.getPageCount());

            View current = viewPager.findViewWithTag(position);
            View previous = viewPager.findViewWithTag(position - 1);
            View next = viewPager.findViewWithTag(position + 1);
            // Neighbours are redrawn too, since their cells may now come from a different cache
            // state.
            if (current != null) {
                current.invalidate();
            }
            if (previous != null) {
                previous.invalidate();
            }
            if (next != null) {
                next.invalidate();
            }

            loadPages(position);
        }
    };

    // === PagesLoader listener ===============================================

    private PagesLoader.PagesLoaderListener pagesLoaderListener = new PagesLoader.PagesLoaderListener() {

        /** To avoid spamming logs, keep track of the state that has previously been reported. */
        private int lastThumbnailCacheSize = -1;
        private int THUMB_CACHE_CALLBACK_LIMIT = 6;

        private int lastPdfCellCacheSize = -1;
        private final int PDF_CACHE_CALLBACK_INTERVAL = 50;


        @Override
        public void onPagePartLoaded(final PagePart part) {
            (PdfViewer.this).post(new Runnable() {
                @Override
                public void run() {
                    // The first loaded part after a load moves the state to SHOWN, so the render
                    // callback fires once per document.
                    if (state == State.LOADED) {
                        state = State.SHOWN;
                        callbacks.callOnRender(pagesLoader.getPageCount());
                    }

                    // The part is posted, so the loader may have been cleared or replaced by the
                    // time this runs.
                    if (pagesLoader != null) {
                        int adapterIndex = viewPagerAdapter.mapPdfPageIndexToAdapterIndex(part.page);
                        View view = viewPager.findViewWithTag(adapterIndex);
                        if (view != null) {
                            view.invalidate();
                        }
                    }
                }
            });
        }

        @Override
        public void onPagePartLoadError(final int pageIndex, final Throwable t) {
            (PdfViewer.this).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.callOnPageError(pageIndex, t);
                    callbacks.receiveDebugLog("PAGE_PART_LOAD_ERROR", t.toString());
                }
            });
        }

        @Override
        public void onNewPageSourceAvailable(final int page, final boolean isShowing) {
            // Re-load any visible content to make sure it uses this updated info.
            (PdfViewer.this).post(new Runnable() {
                @Override
                public void run() {
                    // Only sources of the current item trigger a reload; others are picked up when
                    // scrolled to.
                    if (isPageInView(page)) {
                        reloadCurrentVisiblePages();
                    }
                }
            });
        }

        @Override
        public void onThumbnailCacheSizeChanged(int size) {
            if (size != lastThumbnailCacheSize) {
                if (size > THUMB_CACHE_CALLBACK_LIMIT) {
                    callbacks.receiveDebugLog("THUMB_CACHE_LIMIT",
                            "Size of " + size + " exceeds expected limit of " + THUMB_CACHE_CALLBACK_LIMIT);
                }
                lastThumbnailCacheSize = size;
            }
        }

        @Override
        public void onPdfCellCacheSizeChanged(int size) {
            if (size != lastPdfCellCacheSize) {
                // Sizes are bucketed in steps of 50, and a log is sent only when the bucket
                // changes. Example: 49 to 51 logs an increase for [50, 100[, while 51 to 99 logs
                // nothing. The first report starts from bucket -1, so any size logs an increase.
                int prevRangeNb = lastPdfCellCacheSize < 0 ? -1 : lastPdfCellCacheSize / PDF_CACHE_CALLBACK_INTERVAL;
                int currentRangeNb = size / PDF_CACHE_CALLBACK_INTERVAL;
                String rangeString = "["
                        + (currentRangeNb * PDF_CACHE_CALLBACK_INTERVAL)
                        + ", "
                        + ((currentRangeNb + 1) * PDF_CACHE_CALLBACK_INTERVAL)
                        + "[";

                if (currentRangeNb > prevRangeNb) {
                    callbacks.receiveDebugLog("PDF_CACHE_INCREASE", rangeString);
                } else if (currentRangeNb < prevRangeNb){
                    callbacks.receiveDebugLog("PDF_CACHE_DECREASE", rangeString);
                }
                lastPdfCellCacheSize = size;
            }
        }

        @Override
        public void onOutOfMemoryError(int thumbCacheSize, int pdfCellCacheSize) {
            callbacks.receiveDebugLog("RENDERING_OUT_OF_MEMORY",
                    "Thumb cache size " + thumbCacheSize + ", PDF cells cache size " + pdfCellCacheSize);

            List<PdfPageDataHolder> visiblePages = getCurrentVisiblePages();

            // A page index of -1 marks "no visible page" and fails the ">= 0" checks below.
            int firstRenderedPageIndex = visiblePages.size() > 0 ? visiblePages.get(0).getPdfPageIndex() : -1;
            int lastRenderedPageIndex = visiblePages.size() > 0 ? visiblePages.get(visiblePages.size() - 1).getPdfPageIndex() : -1;

            // Clean the cache that have already been created only
            if (firstRenderedPageIndex >= 0 && lastRenderedPageIndex >= 0)
                pagesLoader.clipCachesToOnlyKeepThumbsFor(firstRenderedPageIndex, lastRenderedPageIndex);
            else if (firstRenderedPageIndex >= 0)
                pagesLoader.clipCachesToOnlyKeepThumbsFor(firstRenderedPageIndex, firstRenderedPageIndex);
            else if (lastRenderedPageIndex >= 0) {
                pagesLoader.clipCachesToOnlyKeepThumbsFor(lastRenderedPageIndex, lastRenderedPageIndex);
            }

            // Re-load only visible pages
            reloadCurrentVisiblePages();
        }

        @Override
        public void onRequestToSetPageSizeFor(PdfPageDataHolder pageData) {
            if(pageData == null) {
                return;
            }

            setPageSizeForPage(pageData);
        }
    };

    // === PdfPageAdapter listener ============================================

    private PdfPageAdapter.PdfPageAdapterListener pdfPageAdapterListener = new PdfPageAdapter.PdfPageAdapterListener() {

        @Override
        public void onAreaInViewChanged(PdfPageDataHolder... pages) {
            if (pagesLoader != null && isEventForCurrentPages(pages)) {
                debounceVisibleAreaEvent(pages);
            }
        }

        @Override
        public void onRenderRangeChanged(PdfPageDataHolder... pages) {
            if (pagesLoader != null && isEventForCurrentPages(pages)) {
                reloadCurrentVisiblePages();
            }
        }

        @Override
        public boolean onNeedToDrawOnPage(Canvas canvas, PdfPageDataHolder pageData, float width, float height) {
            // The draw uses whatever thumbnail and parts are cached now; missing cells are filled
            // by later redraws.
            int pageIndex = pageData.getPdfPageIndex();
            PageCanvasDrawResult result = PageCanvasDrawHelper.drawPageToCanvas(canvas, pageData,
                    pagesLoader.getThumbnail(pageIndex),
                    pagesLoader.getPageParts(pageIndex), width, height);

            if (pdfSettings.showDebugOutlines) {
                PageCanvasDrawHelper.drawVisibleAreaDebugOutlines(canvas, pageIndex, pageData.getVisibleArea());
                PageCanvasDrawHelper.drawEnrichmentDebugPositionDots(canvas, pageData, width, height);
            }

            // Once everything for this page has been drawn, lower zoom levels can be dropped.
            if (result.allAvailableCellsWereDrawn && result.somethingWasDrawn) {
                pagesLoader.clipPageZoomCache(pageData.getPdfPageIndex(), pageData.getTotalNbCellsInGrid(), true);
            }
            return result.somethingWasDrawn;
        }

        @Override
        public void onPdfPageDataBecomeUnused(PdfPageDataHolder pageData) {
            // The adapter no longer shows this page, so its bitmaps are released from the caches.
            pagesLoader.removePageParts(pageData.getPdfPageIndex());
            pagesLoader.removeThumbnail(pageData.getPdfPageIndex());
        }

        @Override
        public void onPdfPageTapped(int pageIndex, PointF tapPoint) {
            callbacks.callOnPageTap(pageIndex, tapPoint);
        }
    };

    private boolean isPageInView(int pageIndex) {
        int[] visiblePages = viewPagerAdapter.mapAdapterIndexToPdfPageIndex(viewPager.getCurrentItem());
        for (int pageInView : visiblePages) {
            if (pageInView == pageIndex) {
                return true;
            }
        }
        return false;
    }

    // === Recycle ============================================================

    /**
     * Call to explicitly clean-up the content that the viewer currently holds onto.
     * This should be called when the object will not be used anymore.
     */
    public void recycle() {
        // Release the caches held by the PagesLoader.
        if (pagesLoader != null) {
            // The loader is not nulled, so later calls still reach the recycled loader until
            // load() replaces it.
            pagesLoader.recycle();
        }
        recycled = true;
        state = State.DEFAULT;
    }

    // === Android Window Lifecycle ===========================================

    @Override
    protected void onAttachedToWindow() {
        // Reload runs before the superclass attach, so the pages are queued as soon as the view
        // comes back.
        reloadCurrentVisiblePages();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Flush the cache just to be sure we aren't holding on to too much.
        if (pagesLoader != null) {
            // The caches are emptied on detach; onAttachedToWindow reloads the visible pages.
            pagesLoader.flushCache();
        }
        super.onDetachedFromWindow();
    }

    // === Configuration changes ==============================================

    /**
     * Handle android orientation changes.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handlePageModeChange();
    }

    /**
     * Return the page index of the pdf document that is most visible on the screen.
     * This is used when changing page mode, so we can jump to the closest visible page
     * when we jump to another one.
     */
    private int getCurrentMostVisiblePage() {
        if (pdfSettings.dualPageMode) {
            int leftPage = getCurrentLeftPageIndex();
            int rightPage = getCurrentRightPageIndex();
            boolean hasLeftVisible = leftPage >= 0;
            boolean hasRightVisible = rightPage >= 0;
            if (hasLeftVisible && hasRightVisible) {
                PdfPageDataHolder leftPageData = viewPagerAdapter.getPdfPageDataHolderFor(leftPage);
                PdfPageDataHolder rightPageData = viewPagerAdapter.getPdfPageDataHolderFor(rightPage);
                // In a two-page spread the page with the larger visible share wins, and the left
                // page wins a tie.
                float leftPagePercentage = leftPageData.getVisibleAreaPercentage();
                float rightPagePercentage = rightPageData.getVisibleAreaPercentage();
                return leftPagePercentage >= rightPagePercentage ? leftPage : rightPage;
            } else if (hasLeftVisible) {
                return leftPage;
            } else {
                return rightPage;
            }
        } else {
            return getCurrentPageIndex();
        }
    }

    /**
     * Reset all page sizes to what would be expected based on the current screen size.
     */
    private void updateAllPageSizes() {
        if (pagesLoader == null) return;
        int totalPagesAmount = pagesLoader.getPageCount();
        for (int i = 0; i < totalPagesAmount; i++) {
            setPageSizeForPage(i);
        }
    }

    private void toggleMemoryDebugView(boolean showDebugView) {
        if (showDebugView && !memoryDebugViewShown) {
            addView(memoryDebugView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            memoryDebugViewShown = true;
        } else if (!showDebugView && memoryDebugViewShown) {
            removeView(memoryDebugView);
            memoryDebugViewShown = false;
        }
    }

    /**
     * The helper classes need a copy of the complete settings, so when things change
     * we have to provide the helpers with a new copy.
     */
    private void updatePdfViewerSettingsOfHelpers() {
        if (pagesLoader != null) {
            pagesLoader.updatePdfSettings(pdfSettings);
        }
        if (viewPagerAdapter != null) {
            viewPagerAdapter.setPdfViewerSettings(pdfSettings);
        }
    }

    // === Properties handlers ================================================

    /**
     * Load content using one of the DocumentSources.
     */
    public void load(final DocumentSource documentSource) {
        // A previous document's caches are released before the new one replaces them.
        if (!recycled) {
            recycle();
        }
        recycled = false;

        currentSource = documentSource; // Keep track of the current source.

        // Setup is posted so the loader is created on the view's thread after current layout work;
        // until then pagesLoader is null and jumps are stored in defaultPage.
        post(new Runnable() {
            @Override
            public void run() {
                state = State.LOADED;
                pagesLoader = new PagesLoader(getContext(), documentSource, pdfSettings, pagesLoaderListener);
                // The adapter learns the page count before jumpTo maps the stored page to an item.
                viewPagerAdapter.setPagesData(pagesLoader.getPageCount(), documentSource.getPageEnrichmentsMap(), callbacks);
                jumpTo(defaultPage);
            }
        });
    }

    /** Set the dual page mode according to the given parameter if we are in landscape. */
    private void handlePageModeChange() {
        // Dual-page mode only applies in landscape even when it was requested.
        boolean applyDualPageMode = dualPageMode && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The page must be read before the settings change, because the item-to-page mapping
        // changes with the mode.
        int currentIndex = getCurrentMostVisiblePage();

        pdfSettings = pdfSettings.toBuilder()
                .withDualPageMode(applyDualPageMode)
                .build();

        updatePdfViewerSettingsOfHelpers();
        // Sizes are recomputed for every page because the available width halves or doubles with
        // the mode.
        updateAllPageSizes();
        if (pagesLoader != null) {
            jumpTo(currentIndex);
        }
    }

    /**
     * Tell the viewer if it should be in dualPage mode when it is in landscape mode.
     */
    public void setDualPageMode(boolean useDualPageMode) {
        if(dualPageMode == useDualPageMode) {
            return;
        }
        dualPageMode = useDualPageMode;
        handlePageModeChange();
    }

    public void setPlaceholderAbsoluteFilePath(String localPath) {
        // The old logo is kept and recycled only after the adapter has switched to the new
        // settings, so it is never drawn after recycling.
        Bitmap original = pdfSettings.loadingLogo;
        Bitmap newImage = FileUtils.getBitmapFromPath(getContext(), localPath, callbacks);

        pdfSettings = pdfSettings.toBuilder()
                .withLoadingLogo(newImage)
                .build();

        viewPagerAdapter.setPdfViewerSettings(pdfSettings);

        if (original != null) {
            original.recycle();
        }
    }

    public void setDoubleTapEnabled(boolean enabled) {
        if (enabled != pdfSettings.doubleTapEnabled) {
            pdfSettings = pdfSettings.toBuilder()
                    .withDoubleTapEnabled(enabled)
                    .build();
            viewPagerAdapter.setPdfViewerSettings(pdfSettings);
        }
    }

    public void setShowDebugOutlines(boolean showDebugOutlines) {
        if (showDebugOutlines != pdfSettings.showDebugOutlines) {
            pdfSettings = pdfSettings.toBuilder()
                    .withShowDebugOutlines(showDebugOutlines)
                    .build();
            if (pagesLoader != null) {
                pagesLoader.updatePdfSettings(pdfSettings);
                pagesLoader.flushCache(); // Must render again, to see outlines on the Bitmaps.
                viewPagerAdapter.setPdfViewerSettings(pdfSettings);
                // After flushing, the viewer returns to defaultPage rather than the current page.
                jumpTo(defaultPage);
            }
        }
        toggleMemoryDebugView(showDebugOutlines);
    }

    public void setShowNormalizedGridDebugOutlines(boolean showNormalizedGridDebugOutlines) {
        if (showNormalizedGridDebugOutlines != pdfSettings.showNormalizedGridDebugOutlines) {
            pdfSettings = pdfSettings.toBuilder()
                    .withShowNormalizedGridDebugOutlines(showNormalizedGridDebugOutlines)
                    .build();
            if (pagesLoader != null) {
                updatePdfViewerSettingsOfHelpers();
                pagesLoader.flushCache(); // Must render again, to see outlines on the Bitmaps.
                jumpTo(defaultPage);
            }
        }
    }

    public void setProgressBarColor(int progressBarColor) {
        if (progressBarColor != pdfSettings.progressBarColor) {
            pdfSettings = pdfSettings.toBuilder()
                    .withProgressBarColor(progressBarColor)
                    .build();
            viewPagerAdapter.setPdfViewerSettings(pdfSettings);
        }
    }

    /**
     * Jump to a specific page index.
     */
    public void jumpTo(int pageIndex) {
        jumpTo(pageIndex, false);
    }

    /**
     * Jump to a specific page index, and optionally use smooth scroll to get there.
     */
    public void jumpTo(int pageIndex, boolean withSmoothScroll) {
        if (pagesLoader != null) {
            // The page is mapped to an adapter item, which in dual-page mode holds two pages.
            int newAdapterItem = viewPagerAdapter.mapPdfPageIndexToAdapterIndex(pageIndex);
            // Re-attach the adapter before moving to the new item.
            viewPager.setAdapter(null);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(newAdapterItem, withSmoothScroll);
        } else {
            // Viewer hasn't been loaded yet, store the page for when it is.
            defaultPage = pageIndex;
        }
    }

    /** Get the page id from the currently loaded document source. */
    public Double getPageId(int pageIndex) {
        if (currentSource != null) {
            return currentSource.getPageId(pageIndex);
        } else {
            return null;
        }
    }

}
