/*
 * Turns page requests from the viewer into queued render jobs and keeps the finished bitmaps in a
 * cache. loadPages walks the visible, preload and thumbnail-only pages and asks the listener to
 * size each one. It then queues a thumbnail, plus any grid cells not yet cached, with the
 * RenderingExecutor. Finished bitmaps come back through renderingExecutorListener, are stored in
 * the CacheManager and are passed on to the PagesLoaderListener along with the new cache sizes.
 * Page geometry and the document come from a PdfFile, whose source reports newly available pages
 * through dynamicDocumentObserver. After recycle the PdfFile is gone, so page sizes read as zero
 * and thumbnails are no longer queued.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view.helper;

import android.content.Context;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.exception.PageRenderingException;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.RenderRange;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.DocumentSource;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.DynamicDocumentObserver;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewerSettings;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageDataHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads different parts of the pages into small bitmaps and keeps them in a cache.
 */
public final class PagesLoader {
    /**
     * Set to null by recycle; getPageSize and loadThumbnail check for null before using it.
     */
    private PdfFile pdfFile;
    private final CacheManager cacheManager;
    private RenderingExecutor renderingExecutor;
    private final PagesLoaderListener listener;
    /**
     * partSize sets the pixel size of every cell task and thumbQuality scales thumbnail sizes;
     * both are read when a task is queued, not when it runs.
     */
    private PdfViewerSettings pdfSettings;

    /**
     * Called from the executor's single worker thread, so the cache writes and listener calls
     * below happen off the thread that queued the work.
     */
    RenderingExecutor.RenderingExecutorListener renderingExecutorListener = new RenderingExecutor.RenderingExecutorListener() {
        @Override
        public void onBitmapRendered(PagePart part) {
            // Thumbnails and grid cells go to separate caches, and each store reports its own new
            // size to the listener before the part itself is announced.
            if (part.thumbnail) {
                cacheThumbnail(part);
            } else {
                cachePart(part);
            }
            listener.onPagePartLoaded(part);
        }

        @Override
        public void onPageError(PageRenderingException ex) {
            listener.onPagePartLoadError(ex.getPage(), ex.getCause());
        }

        @Override
        public void onOutOfMemory() {
            // Reports the current size of both caches together with the memory error.
            listener.onOutOfMemoryError(cacheManager.getThumbCacheSize(), cacheManager.getPdfCellsCacheSize());
        }
    };
    /**
     * Forwards availability events from a dynamic document source; the boolean tells the listener
     * whether the full page source (true) or only its thumbnail (false) became available.
     */
    DynamicDocumentObserver dynamicDocumentObserver = new DynamicDocumentObserver() {
        @Override
        public void onPageSourceBecameAvailable(int pageIdx) {
            listener.onNewPageSourceAvailable(pageIdx, true);
        }

        @Override
        public void onPageThumbnailBecameAvailable(int pageIdx) {
            listener.onNewPageSourceAvailable(pageIdx, false);
        }
    };

    public PagesLoader(Context context, DocumentSource documentSource, PdfViewerSettings settings, PagesLoaderListener listener) {
        // Field initializers run before the constructor body, so dynamicDocumentObserver and
        // renderingExecutorListener are already set when they are handed to PdfFile and
        // RenderingExecutor here.
        this.pdfFile = new PdfFile(new PdfiumCore(context), documentSource, dynamicDocumentObserver, settings.bitmapConfig);
        this.listener = listener;
        this.pdfSettings = settings;
        cacheManager = new CacheManager();
        renderingExecutor = new RenderingExecutor(pdfFile, settings, renderingExecutorListener);
    }

    public void updatePdfSettings(PdfViewerSettings settings){
        this.pdfSettings = settings;
        // The executor reads showDebugOutlines from the same settings; tasks already queued keep
        // the sizes computed when they were added.
        renderingExecutor.updatePdfSettings(settings);
    }

    public SizeF getPageSize(int pageNumber) {
        if (pdfFile != null) {
            return pdfFile.getPageSize(pageNumber);
        }

        // Reached after recycle has closed the document.
        return new SizeF(0, 0);
    }

    public int getPageCount() {
        return pdfFile.getPagesCount();
    }

    public void removePageParts(int page) {
        cacheManager.removePageParts(page);
    }

    public void removeThumbnail(int page) {
        cacheManager.removeThumbnail(page);

    }

    public ArrayList<PagePart> getPageParts(int page) {
        return cacheManager.getPageParts(page);
    }

    public PagePart getThumbnail(int page) {
        return cacheManager.getThumbnail(page);
    }

    public PagePart getPagePart(int page) {
        return cacheManager.getThumbnail(page);
    }

    public void cacheThumbnail(PagePart part) {
        int newCacheSize = cacheManager.cacheThumbnail(part);
        listener.onThumbnailCacheSizeChanged(newCacheSize);
    }

    public void cachePart(PagePart part) {
        int newCacheSize = cacheManager.cachePart(part);
        listener.onPdfCellCacheSizeChanged(newCacheSize);
    }

    /**
     * Drops queued cell tasks but keeps queued thumbnails; a task that is already running still
     * finishes and is cached.
     */
    public void clearRenderingExecutor() {
        renderingExecutor.clear(false);
    }

    /**
     * Use to limit the cached pages to the window that is displayed
     *
     * @param first the index of the first page that should be kept in memory
     * @param last  the index of the last page that should be kept in memory
     */
    public void clipPageCache(int first, int last) {
       cacheManager.clipActiveCacheTo(first, last);
    }

    /**
     * Use to limit only keep the thumbnail for a given range of pages
     * Note: if you do some checks, you'll want to include the displayed page range as well
     *
     * @param first the index of the first page of which the thumbnail is kept in memory
     * @param last  the index of the last page of which the thumbnail is kept in memory
     */
    public void clipThumbnailCache(int first, int last) {
        cacheManager.clipThumbnailTo(first, last);
    }

    public void clipPageZoomCache(int currentPage, int pageNr, boolean zoomChanged) {
        cacheManager.clipPageCacheToZoom(currentPage, pageNr, zoomChanged);
    }

    public void clipPageToRenderRangeCache(int currentPage, RenderRange renderRange) {
        cacheManager.clipPdfCellCacheToRenderRange(currentPage, renderRange);
    }

    /**
     * Removes every cached cell, not only those outside the range, then keeps only the thumbnails
     * of pages first to last.
     */
    public void clipCachesToOnlyKeepThumbsFor(int first, int last) {
        cacheManager.clearPdfCellCache();
        clipThumbnailCache(first, last);
    }

    public void flushCache() {
        // Queued work, thumbnails included, is removed before the cached bitmaps are released.
        renderingExecutor.clear(true);
        cacheManager.recycle();
    }

    public void recycle() {
        // Queue and caches are emptied before the document is closed; pdfFile is nulled
        // afterwards, so a second recycle skips dispose.
        flushCache();
        if (null != pdfFile) {
            pdfFile.dispose();
            pdfFile = null;
        }
    }

    /**
     * windowPages and thumbnailsOnly must be non-null, while preloadPages may be null. Visible
     * pages go first, each with its thumbnail ahead of its cells, then preload pages, then
     * thumbnail-only pages. loadedPages skips any page index already handled, so a page in both
     * the window and the thumbnail list gets no second thumbnail request.
     */
    public void loadPages(List<PdfPageDataHolder> thumbnailsOnly, List<PdfPageDataHolder> windowPages, List<PdfPageDataHolder> preloadPages) {
        Set<Integer> loadedPages = new HashSet<>();
        for (PdfPageDataHolder pdfPageDataHolder : windowPages) {
            // The listener sets the page size first, because getScreenAdjustedPageSize is read
            // right after it for the thumbnail size.
            listener.onRequestToSetPageSizeFor(pdfPageDataHolder);
            // The thumbnail's timestamp is the current time, while each cell adds its number
            // (starting at 1) to the time, so within the same millisecond the thumbnail is taken
            // from the queue before this page's cells.
            loadThumbnail(pdfPageDataHolder.getPdfPageIndex(), pdfPageDataHolder.getScreenAdjustedPageSize());
            loadPage(pdfPageDataHolder);
            loadedPages.add(pdfPageDataHolder.getPdfPageIndex());
        }

        if (null != preloadPages) {
            for (PdfPageDataHolder pdfPageDataHolder : preloadPages) {
                if (!loadedPages.contains(pdfPageDataHolder.getPdfPageIndex())) {
                    listener.onRequestToSetPageSizeFor(pdfPageDataHolder);
                    loadThumbnail(pdfPageDataHolder.getPdfPageIndex(), pdfPageDataHolder.getScreenAdjustedPageSize());
                    loadPage(pdfPageDataHolder);
                    loadedPages.add(pdfPageDataHolder.getPdfPageIndex());
                }
            }
        }

        for (PdfPageDataHolder pdfPageDataHolder : thumbnailsOnly) {
            if (!loadedPages.contains(pdfPageDataHolder.getPdfPageIndex())) {
                listener.onRequestToSetPageSizeFor(pdfPageDataHolder);
                loadThumbnail(pdfPageDataHolder.getPdfPageIndex(), pdfPageDataHolder.getScreenAdjustedPageSize());
            }
        }
    }

    /**
     * The PDF cells are numbered in passes: the remaining top row from left to right,
     * then the remaining left column from top to bottom.
     */
    private void loadPage(PdfPageDataHolder pdfPageDataHolder) {
        // Example with rows 0..1 and columns 0..2: pass one requests row 0 columns 0, 1, 2 as
        // cells 1 to 3, then column 0 row 1 as cell 4. Pass two requests row 1 columns 1, 2 as
        // cells 5 and 6, giving all 6 cells once.
        RenderRange renderRange = pdfPageDataHolder.getRenderRange();
        // Added to the current time in loadCell, so within one call earlier-numbered cells get
        // smaller timestamps and render first.
        int horizontalPartIndex = 1;
        int leftRenderIndex = renderRange.getLeftRenderColumnIndex();
        int topRenderIndex = renderRange.getTopRenderRowIndex();
        int rightRenderIndex = renderRange.getRightRenderColumnIndex();
        int bottomRenderIndex = renderRange.getBottomRenderRowIndex();

        int rowIndex = topRenderIndex, columnIndex = leftRenderIndex, i = 0;

        // loops through, requesting the top row, then the first column, until the range is used up
        while (rowIndex <= bottomRenderIndex && columnIndex <= rightRenderIndex) {

            // request the remaining top row
            for (i = columnIndex; i <= rightRenderIndex; i++) {
                loadCell(renderRange, rowIndex, i, horizontalPartIndex);
                horizontalPartIndex++;
            }

            columnIndex++;

            // request the remaining first column
            for (i = rowIndex + 1; i <= bottomRenderIndex; i++) {
                // columnIndex has already advanced, so columnIndex - 1 is the column just taken;
                // the rows start below rowIndex because the row pass already took that cell.
                loadCell(renderRange, i, columnIndex - 1, horizontalPartIndex);
                horizontalPartIndex++;
            }

            rowIndex++;
        }
    }

    /**
     * Turns a grid position into page-relative bounds in the 0..1 range; e.g. normalized width
     * 0.25 at column 2 gives left 0.5 and right 0.75. A cached cell is skipped; otherwise a
     * partSize by partSize task is queued with the current time plus the cell number as its
     * priority.
     */
    private void loadCell(RenderRange renderRange, int row, int col, int pdfCellNr) {
        float cellWidth = renderRange.getNormalizedCellWidth();
        float cellHeight = renderRange.getNormalizedCellHeight();
        float left = cellWidth * col;
        float top = cellHeight * row;
        float right = left + cellWidth;
        float bottom = top + cellHeight;

        RectF pdfCellMap = new RectF(left, top, right, bottom);

        if (false == cacheManager.containsPagePart(renderRange.getPageIndex(), pdfCellMap)) {
            renderingExecutor.addPdfCellRenderingTask(renderRange.getPageIndex(), pdfSettings.partSize, pdfSettings.partSize, pdfCellMap,
                    renderRange.getTotalNbCells(), row, col, pdfCellNr + System.currentTimeMillis());
        }
    }

    /**
     * The pixel size is the screen-adjusted page size times thumbQuality; e.g. 1080 x 1400 at 0.5
     * gives 540 x 700. Nothing is queued once the document is closed or when the thumbnail is
     * already cached.
     */
    private void loadThumbnail(int page, SizeF screenSize) {
        if (pdfFile != null) {
            float width = screenSize.getWidth() * pdfSettings.thumbQuality;
            float height = screenSize.getHeight() * pdfSettings.thumbQuality;

            if (false == cacheManager.containsThumbnail(page)) {
                renderingExecutor.addThumbnailRenderingTask(page, width, height, System.currentTimeMillis());
            }
        }
    }

    /**
     * onPagePartLoaded, onPagePartLoadError, onOutOfMemoryError and the two cache-size callbacks
     * arrive on the rendering worker thread; onRequestToSetPageSizeFor is called synchronously
     * from loadPages.
     */
    public interface PagesLoaderListener {

        /**
         * Called before rendering to set the size of the page
         *
         * @param pdfPageDataHolder container with pdf page information
         */
        void onRequestToSetPageSizeFor(PdfPageDataHolder pdfPageDataHolder);

        void onPagePartLoaded(PagePart pagePart);

        void onNewPageSourceAvailable(int pageIdx, boolean complete);

        void onThumbnailCacheSizeChanged(int newCacheSize);

        void onPdfCellCacheSizeChanged(int newCacheSize);

        void onPagePartLoadError(int page, Throwable t);

        void onOutOfMemoryError(int thumbnailCacheSize, int pdfCellCacheSize);
    }


}
