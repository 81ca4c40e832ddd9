/*
 * Thumbnails are keyed by page, and cells are kept in a list per page. Cache methods add parts or
 * replace equal ones and return the new count. Clip methods drop parts outside a page range, a
 * zoom grid or a render range, and every removal recycles the part it drops. recycle empties both
 * maps, and the cache stays usable afterwards.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view.helper;

import android.graphics.RectF;

import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.RenderRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the rendered thumbnails (one per page) and PDF cells (many per page). Parts are filled on
 * the render thread and read on the UI thread, so every method is synchronized and readers get
 * copies. A part leaving the cache is recycled exactly once, which hands its bitmap back to the
 * pool.
 */
public final class CacheManager {

    private final Map<Integer, PagePart> thumbnails = new HashMap<>();
    private final Map<Integer, ArrayList<PagePart>> pageParts = new HashMap<>();

    /**
     * A newer thumbnail of the same page replaces the cached one.
     *
     * @return the number of cached thumbnails
     */
    public synchronized int cacheThumbnail(PagePart part) {
        // put returns the old entry. Caching the same instance again does not recycle it, which
        // would free the bitmap now held in the map.
        PagePart previous = thumbnails.put(part.page, part);
        if (previous != null && previous != part) {
            previous.recycle();
        }
        return thumbnails.size();
    }

    /**
     * A newer cell with the same page bounds replaces the cached one.
     *
     * @return the number of cached PDF cells over all pages
     */
    public synchronized int cachePart(PagePart part) {
        ArrayList<PagePart> parts = pageParts.get(part.page);
        if (parts == null) {
            parts = new ArrayList<>();
            pageParts.put(part.page, parts);
        }
        // indexOf uses PagePart.equals, so a different instance with the same bounds is found and
        // replaced in place, keeping the list's order.
        int index = parts.indexOf(part);
        if (index >= 0) {
            PagePart previous = parts.set(index, part);
            if (previous != part) {
                previous.recycle();
            }
        } else {
            parts.add(part);
        }
        // The total is taken over all pages by walking every list on each call.
        return getPdfCellsCacheSize();
    }

    public synchronized PagePart getThumbnail(int page) {
        // Returns the cached instance itself; a later clip on another thread can recycle it, which
        // is why the drawer checks isRecycled.
        return thumbnails.get(page);
    }

    /** A copy, safe to draw from while the render thread changes the cache. */
    public synchronized ArrayList<PagePart> getPageParts(int page) {
        ArrayList<PagePart> parts = pageParts.get(page);
        // Never null: an unknown page gives an empty list, and the caller may sort or change the
        // copy freely.
        return parts == null ? new ArrayList<PagePart>() : new ArrayList<>(parts);
    }

    public synchronized void removePageParts(int page) {
        ArrayList<PagePart> parts = pageParts.remove(page);
        if (parts != null) {
            // Nothing happens for a page without an entry.
            recycleAll(parts);
        }
    }

    public synchronized void removeThumbnail(int page) {
        PagePart thumbnail = thumbnails.remove(page);
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    public synchronized int getThumbCacheSize() {
        return thumbnails.size();
    }

    public synchronized int getPdfCellsCacheSize() {
        int size = 0;
        for (ArrayList<PagePart> parts : pageParts.values()) {
            size += parts.size();
        }
        return size;
    }

    /** Drops the PDF cells of every page outside firstPage..lastPage. */
    public synchronized void clipActiveCacheTo(int firstPage, int lastPage) {
        // iterator.remove lets entries be deleted during the loop. Bounds are inclusive: clipping
        // to 3..5 keeps pages 3, 4 and 5.
        Iterator<Map.Entry<Integer, ArrayList<PagePart>>> iterator = pageParts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<PagePart>> entry = iterator.next();
            if (entry.getKey() < firstPage || entry.getKey() > lastPage) {
                recycleAll(entry.getValue());
                iterator.remove();
            }
        }
    }

    /** Drops the thumbnails of every page outside firstPage..lastPage. */
    public synchronized void clipThumbnailTo(int firstPage, int lastPage) {
        Iterator<Map.Entry<Integer, PagePart>> iterator = thumbnails.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PagePart> entry = iterator.next();
            if (entry.getKey() < firstPage || entry.getKey() > lastPage) {
                entry.getValue().recycle();
                iterator.remove();
            }
        }
    }

    /**
     * Drops the page's cells of other zoom grids than the current one. While the zoom has not
     * settled (zoomChanged false) cells of coarser grids stay, so they show until the cells of the
     * current grid are rendered; only finer ones go.
     */
    public synchronized void clipPageCacheToZoom(int page, int totalNbCellsInGrid, boolean zoomChanged) {
        ArrayList<PagePart> parts = pageParts.get(page);
        if (parts == null) {
            return;
        }
        Iterator<PagePart> iterator = parts.iterator();
        while (iterator.hasNext()) {
            PagePart part = iterator.next();
            // Example with 16 cells in the current grid: unsettled, a grid of 4 stays and a grid
            // of 64 goes; settled, everything except the 16-cell grid goes.
            boolean otherGrid = zoomChanged ? part.gridSize != totalNbCellsInGrid : part.gridSize > totalNbCellsInGrid;
            if (otherGrid) {
                part.recycle();
                iterator.remove();
            }
        }
    }

    /** Keeps only the page's cells of the range's grid that lie in the range. */
    public synchronized void clipPdfCellCacheToRenderRange(int page, RenderRange range) {
        ArrayList<PagePart> parts = pageParts.get(page);
        if (parts == null) {
            return;
        }
        Iterator<PagePart> iterator = parts.iterator();
        while (iterator.hasNext()) {
            PagePart part = iterator.next();
            // A cell of another grid goes even if its row and column lie in the range.
            if (part.gridSize != range.getTotalNbCells() || !range.containsCell(part.rowIndex, part.colIndex)) {
                part.recycle();
                iterator.remove();
            }
        }
    }

    public synchronized void clearPdfCellCache() {
        for (ArrayList<PagePart> parts : pageParts.values()) {
            recycleAll(parts);
        }
        pageParts.clear();
    }

    public synchronized void recycle() {
        clearPdfCellCache();
        for (PagePart thumbnail : thumbnails.values()) {
            thumbnail.recycle();
        }
        thumbnails.clear();
    }

    /** Whether a cell with these page bounds (0.0001 tolerance, as PagePart.equals) is cached. */
    public synchronized boolean containsPagePart(int page, RectF pageRelativeBounds) {
        ArrayList<PagePart> parts = pageParts.get(page);
        // Probe part with a null bitmap and zero indices; only its page and bounds matter, for the
        // equality test in contains.
        return parts != null && parts.contains(new PagePart(page, null, pageRelativeBounds, false, 0, 0, 0));
    }

    public synchronized boolean containsThumbnail(int page) {
        return thumbnails.containsKey(page);
    }

    private static void recycleAll(List<PagePart> parts) {
        for (PagePart part : parts) {
            part.recycle();
        }
        // The list itself is emptied too, so a list taken out of the map holds no recycled parts.
        parts.clear();
    }
}
