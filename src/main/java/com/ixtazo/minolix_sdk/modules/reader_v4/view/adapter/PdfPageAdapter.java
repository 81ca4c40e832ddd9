package com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtazo.minolix_sdk.modules.reader_v4.listener.Callbacks;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter used internally to display the PDF pages in the right order.
 */
public final class PdfPageAdapter extends RecyclerView.Adapter<PdfPageViewHolder> {

    private static final int VIEW_TYPE_SINGLE_PAGE = 0;
    private static final int VIEW_TYPE_DUAL_PAGE = 1;

    private final Map<Integer, PdfPageDataHolder> pageDataHolderMap = new HashMap<>();

    private PdfViewerSettings pdfViewerSettings;
    private final PdfPageAdapterListener listener;

    /**
     * Link between the pages and the pageView
     */
    BasePdfPageView.PdfPageListener pdfPageListener = new BasePdfPageView.PdfPageListener() {

        @Override
        public boolean onDraw(Canvas canvas, PdfPageDataHolder pdfPageDataHolder, float pageViewWidth, float pageViewHeight) {
            // Like the other callbacks, this one checks the listener for null.
            return listener != null && listener.onNeedToDrawOnPage(canvas, pdfPageDataHolder, pageViewWidth, pageViewHeight);
        }

        @Override
        public void onPdfPageTapped(int pdfPageIndex, PointF point) {
            if (listener != null) {
                listener.onPdfPageTapped(pdfPageIndex, point);
            }
        }

        @Override
        public void onAreaInViewChanged(PdfPageDataHolder... affectedPageDataHolders) {
            if (listener != null) {
                listener.onAreaInViewChanged(affectedPageDataHolders);
            }
        }

        @Override
        public void onRenderRangeChanged(PdfPageDataHolder... pageDataHolders) {
            if (listener != null) {
                listener.onRenderRangeChanged(pageDataHolders);
            }
        }
    };

    /**
     * Constructor of an Adapter for the PDF pages
     *
     * @param pdfViewerSettings settings that will be applied to the view
     * @param listener          The listener to be called when an interaction occurs
     */
    public PdfPageAdapter(PdfViewerSettings pdfViewerSettings, PdfPageAdapterListener listener) {
        // Runs notifyDataSetChanged before the listener field is set, so listener is still null at
        // this point.
        setPdfViewerSettings(pdfViewerSettings);
        this.listener = listener;
    }

    @Override
    public PdfPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BasePdfPageView pageView;
        if (viewType == VIEW_TYPE_SINGLE_PAGE) {
            pageView = new PdfPageView(parent.getContext(), pdfPageListener, pdfViewerSettings);
        } else {
            pageView = new PdfDualPageView(parent.getContext(), pdfPageListener, pdfViewerSettings);
        }

        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return new PdfPageViewHolder(pageView);
    }

    @Override
    public void onBindViewHolder(PdfPageViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_SINGLE_PAGE) {
            final PdfPageView pageView = (PdfPageView) holder.itemView;

            // A recycled view still holds the holder it showed last; the listener is told before
            // the view is rebound so that page's resources can be released.
            if (listener != null && pageView.getPageData() != null) {
                listener.onPdfPageDataBecomeUnused(pageView.getPageData());
            }

            // Update UI elements to showcase correct settings
            if (pdfViewerSettings != null) {
                pageView.setSettings(pdfViewerSettings.maxZoom, pdfViewerSettings.midZoom, pdfViewerSettings.minZoom, pdfViewerSettings.doubleTapEnabled);
            }

            // Set data associated with the currently displayed page
            pageView.setPageData(pageDataHolderMap.get(position));
            pageView.setTag(position);

        } else {
            // In dual page mode adapter item 0 holds page 0 alone and item n holds pages 2n-1 and
            // 2n, e.g. item 3 shows pages 5 and 6. The right index can run past the last page,
            // giving a null right holder.
            int rightPosition = position * 2;
            int leftPosition = rightPosition - 1;

            final PdfDualPageView pageView = (PdfDualPageView) holder.itemView;

            if (listener != null) {
                if (pageView.getLeftPageData() != null) {
                    listener.onPdfPageDataBecomeUnused(pageView.getLeftPageData());
                }
                if (pageView.getRightPageData() != null) {
                    listener.onPdfPageDataBecomeUnused(pageView.getRightPageData());
                }
            }

            // Update UI elements to showcase correct settings
            if (pdfViewerSettings != null) {
                pageView.setSettings(pdfViewerSettings.maxZoom, pdfViewerSettings.midZoom, pdfViewerSettings.minZoom, pdfViewerSettings.doubleTapEnabled);
            }

            // Set data associated with the currently displayed page
            pageView.setPageData(pageDataHolderMap.get(leftPosition), pageDataHolderMap.get(rightPosition));
            pageView.setTag(position);
        }
    }

    /**
     * Returns the data holder responsible for a given PDF page
     *
     * @param pdfPageIndex Index of the PDF page
     * @return PDF page data holder
     */
    public PdfPageDataHolder getPdfPageDataHolderFor(int pdfPageIndex) {
        return pageDataHolderMap.get(pdfPageIndex);
    }

    /**
     * Applies new settings to all the views.
     *
     * @param pdfViewerSettings the custom settings to apply
     */
    public void setPdfViewerSettings(PdfViewerSettings pdfViewerSettings) {
        this.pdfViewerSettings = pdfViewerSettings;
        // Mode or zoom changes can alter the item count and view types, so every item is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item shares one view type, taken from the current settings; settings must be set
        // before the adapter is queried.
        return pdfViewerSettings.dualPageMode ? VIEW_TYPE_DUAL_PAGE : VIEW_TYPE_SINGLE_PAGE;
    }

    @Override
    public int getItemCount() {
        // In case of dual page mode : display 2 pages on the same screen
        // -> dividing the total number of PDF pages by 2
        // -> adding 1 because the first page is displayed alone
        if (pdfViewerSettings.dualPageMode) {
            // With 7 pages this gives 7/2+1 = 4 items (0 | 1-2 | 3-4 | 5-6); with 6 pages it also
            // gives 4, the last item holding page 5 alone.
            return (pageDataHolderMap.size() / 2) + 1;
        }
        return pageDataHolderMap.size();
    }

    /**
     * Prepare the page data holders for the page adapter.
     *
     * @param pageCount        The number of pages of the PDF.
     * @param enrichmentsMap   The enrichments affected to the pages.
     * @param enrichmentsCallbacks The callbacks filled for enrichments
     */
    public void setPagesData(int pageCount, HashMap<Integer, ArrayList<Enrichment>> enrichmentsMap,
                             Callbacks enrichmentsCallbacks) {

        // Holders are rebuilt from scratch, so any state a previous holder kept (visible area,
        // scale, render range) is dropped.
        pageDataHolderMap.clear();
        for (int i = 0; i < pageCount; i++) {
            // Pages with no entry in enrichmentsMap get a null list, which the holder replaces
            // with an empty one.
            PdfPageDataHolder pageDataHolder = new PdfPageDataHolder(i, pdfViewerSettings.partSize, pdfViewerSettings.gridScaleDivider, enrichmentsMap.get(i));
            pageDataHolder.setEnrichmentCallbacks(enrichmentsCallbacks);
            pageDataHolderMap.put(i, pageDataHolder);
        }
        notifyDataSetChanged();
    }

    public int mapPdfPageIndexToAdapterIndex(int pageIndex) {
        if (pdfViewerSettings.dualPageMode) {
            // Inverse of the dual layout: page 0 maps to 0, pages 1 and 2 to 1, pages 3 and 4 to
            // 2, e.g. 5/2 + 5%2 = 3.
            return (pageIndex / 2) + (pageIndex % 2);
        } else {
            return pageIndex;
        }
    }

    public int[] mapAdapterIndexToPdfPageIndex(int adapterIndex) {
        int[] pageIndexes;

        if (pdfViewerSettings.dualPageMode) {
            if (adapterIndex == 0) {
                pageIndexes = new int[]{0};
            } else if (adapterIndex * 2 < pageDataHolderMap.size()) {
                pageIndexes = new int[]{(adapterIndex * 2) - 1, adapterIndex * 2};
            } else {
                pageIndexes = new int[]{(adapterIndex * 2) - 1};
            }
        } else {
            pageIndexes = new int[]{adapterIndex};
        }
        return pageIndexes;
    }

    /**
     * Callbacks to implement to enhance the PDF pages adapter.
     */
    public interface PdfPageAdapterListener {

        /**
         * Callback called when an object can be drawn on a PdfPageView.
         *
         * @param drawCanvas     The canvas to be used when drawing on the PdfPageView.
         * @param pdfPageData    Data of the page associated with the PdfPageView.
         * @param pageViewWidth  The width of the page associated with the PdfPageView.
         * @param pageViewHeight The height of the page associated with the PdfPageView.
         * @return Should return true if something new has been drawn, false otherwise.
         */
        boolean onNeedToDrawOnPage(Canvas drawCanvas, PdfPageDataHolder pdfPageData, float pageViewWidth, float pageViewHeight);

        /**
         * Callback called when a PdfPageDataHolder isn't associated with any PdfPageView.
         *
         * @param pdfPageDataHolder The PdfPageDataHolder that is no more in use.
         */
        void onPdfPageDataBecomeUnused(PdfPageDataHolder pdfPageDataHolder);

        /**
         * Callback called when a page of the PDF is tapped.
         *
         * @param pdfPageIndex Index of the tapped PDF page.
         * @param tapPoint     Position of the tap
         */
        void onPdfPageTapped(int pdfPageIndex, PointF tapPoint);

        /**
         * Callback called when the visible area has changed on a page.
         *
         * @param affectedPageDataHolders The PdfPageDataHolder that have been affected by the change.
         */
        void onAreaInViewChanged(PdfPageDataHolder... affectedPageDataHolders);

        /**
         * Callback called when the render range has changed on a page.
         *
         * @param affectedPageDataHolders The PdfPageDataHolder that have been affected by the change.
         */
        void onRenderRangeChanged(PdfPageDataHolder... affectedPageDataHolders);
    }
}
