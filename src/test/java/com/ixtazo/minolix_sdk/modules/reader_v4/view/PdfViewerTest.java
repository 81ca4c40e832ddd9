/*
 * Exercises the reader's page pipeline under Robolectric on real PDFs written with PDFBox into a
 * temporary folder. The PagesLoader tests call loadPages directly and collect results through
 * listener callbacks on blocking queues: they check thumbnail sizes, pixel colours and one zoomed
 * grid cell, and that an empty preview file comes back as a page error. The PdfViewer tests attach
 * the viewer to a started activity, load the source and use waitFor, which pumps the main looper,
 * until the render, page-change or placeholder state they expect appears. Every test recycles its
 * loader or viewer at the end.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps.InvalidSizeManagedBitmapException;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.MultiFileDocumentSource;
import com.ixtazo.minolix_sdk.modules.reader_v4.source.StaticMultiFileDocumentSource;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.BasePdfPageView;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageDataHolder;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.helper.PagesLoader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    /**
     * Created fresh for each test and removed after it, so file names can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A two-page publication, one 300x400 pt PDF per page: page 0 red, page 1 blue over its top half. */
    private MultiFileDocumentSource twoPageSource() throws Exception {
        List<File> pages = Arrays.asList(pagePdf("page0.pdf", java.awt.Color.RED, 400), pagePdf("page1.pdf", java.awt.Color.BLUE, 200));
        // The second list holds one null per page in the place where the error test passes preview
        // images, so neither page here has a preview.
        return StaticMultiFileDocumentSource.from(pages, Arrays.<File>asList(null, null), new HashMap<>());
    }

    private File pagePdf(String name, java.awt.Color color, float paintedHeight) throws Exception {
        File file = folder.newFile(name);
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.setNonStrokingColor(color);
                // PDF coordinates start at the bottom left, so a rectangle from y = 400 -
                // paintedHeight to the top covers the page's top paintedHeight points; 200 paints
                // the top half.
                content.addRect(0, 400 - paintedHeight, 300, paintedHeight);
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void pagesLoaderRendersEachPagePdfIntoItsBitmap() throws Exception {
        BlockingQueue<PagePart> loaded = new LinkedBlockingQueue<>();
        PdfViewerSettings settings = new PdfViewerSettings.Builder().build();
        // A one-element array lets the anonymous listener reach the loader that is built in the
        // same statement.
        PagesLoader[] loader = new PagesLoader[1];
        loader[0] = new PagesLoader(new Activity(), twoPageSource(), settings, new PagesLoader.PagesLoaderListener() {
            @Override public void onRequestToSetPageSizeFor(PdfPageDataHolder page) {
                // Fits each page into 600x600 using the size the loader reports for it, so the
                // loader must know page sizes before it asks for this.
                page.setPageSize(loader[0].getPageSize(page.getPdfPageIndex()), 600, 600, false);
            }
            @Override public void onPagePartLoaded(PagePart part) { loaded.add(part); }
            @Override public void onNewPageSourceAvailable(int pageIdx, boolean complete) { }
            @Override public void onThumbnailCacheSizeChanged(int newCacheSize) { }
            @Override public void onPdfCellCacheSizeChanged(int newCacheSize) { }
            @Override public void onPagePartLoadError(int page, Throwable t) { throw new AssertionError(t); }
            @Override public void onOutOfMemoryError(int thumbnailCacheSize, int pdfCellCacheSize) { }
        });
        List<PdfPageDataHolder> pages = Arrays.asList(new PdfPageDataHolder(0, settings.partSize, settings.gridScaleDivider),
                new PdfPageDataHolder(1, settings.partSize, settings.gridScaleDivider));

        // Both pages go in the first list, which the assertions below show yields thumbnails;
        // nothing is asked for at cell resolution yet.
        loader[0].loadPages(pages, Collections.<PdfPageDataHolder>emptyList(), null);

        int[] colours = new int[3];
        for (int i = 0; i < 2; i++) {
            // poll returns null after 20 s, which fails the test with a NullPointerException;
            // pages may arrive in either order, so results are stored by thumbnail.page.
            PagePart thumbnail = loaded.poll(20, TimeUnit.SECONDS);
            assertTrue(thumbnail.thumbnail);
            // 300x400 pt fitted into 600x600 px
            assertEquals(450, thumbnail.getBitmap().getWidth());
            assertEquals(600, thumbnail.getBitmap().getHeight());
            // Pixel (225, 150) is at the horizontal centre in the top quarter, inside the painted
            // area on both pages; on page 1, (225, 450) is in the unpainted bottom half.
            colours[thumbnail.page] = thumbnail.getBitmap().getPixel(225, 150);
            colours[2] = thumbnail.page == 1 ? thumbnail.getBitmap().getPixel(225, 450) : colours[2];
        }
        // The unpainted half must come out white, not transparent or black.
        assertArrayEquals(new int[]{Color.RED, Color.BLUE, Color.WHITE}, colours);

        // Zoomed 4x on the top-left quarter, page 1 is cut into a 4x9 grid of 512 px cells; the cell in
        // row 4 spans 4/9 to 5/9 of the height, so the blue half ends in its middle.
        Matrix zoom = new Matrix();
        zoom.setScale(4, 4);
        // The visible area is the top-left quarter of the 450x600 page (225x300), shown through a
        // 4x scale matrix.
        pages.get(1).updateVisibleArea(new RectF(0, 0, 225, 300), new RectF(0, 0, 450, 600), zoom);
        // This time page 1 goes in the second list, which yields grid cells.
        loader[0].loadPages(Collections.<PdfPageDataHolder>emptyList(), pages.subList(1, 2), null);
        PagePart cell;
        do {
            cell = loaded.poll(20, TimeUnit.SECONDS);
        } while (cell.thumbnail || cell.rowIndex != 4 || cell.colIndex != 0);
        // 36 is the whole 4x9 grid.
        assertEquals(36, cell.gridSize);
        // y 200 lies above the cell's middle and y 300 below it, on either side of where the blue
        // ends.
        assertEquals(Color.BLUE, cell.getBitmap().getPixel(100, 200));
        assertEquals(Color.WHITE, cell.getBitmap().getPixel(100, 300));
        loader[0].recycle();
    }

    /** A viewer filling a started activity's content view. */
    private static PdfViewer viewerOnScreen() {
        // setup takes the activity through its start-up, so views set on it can be measured and
        // laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PdfViewer viewer = new PdfViewer(activity);
        // MATCH_PARENT gives the viewer the activity's full content size, so page views get a
        // non-zero width.
        activity.setContentView(viewer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewer;
    }

    @Test
    public void viewerRendersThenPagesToTheChosenPage() throws Exception {
        List<Integer[]> pageChanges = new ArrayList<>();
        PdfViewer viewer = viewerOnScreen();
        // A one-element array so the render callback lambda can write to it.
        int[] renderedPages = {0};
        viewer.callbacks.setOnPageChange((pageIndexes, pagesCount) -> pageChanges.add(pageIndexes));
        viewer.callbacks.setOnRender(nbPages -> renderedPages[0] = nbPages);

        viewer.load(twoPageSource());
        waitFor(() -> renderedPages[0] == 2);
        // After the first render the most recent page change reports only page 0.
        assertArrayEquals(new Integer[]{0}, pageChanges.get(pageChanges.size() - 1));

        viewer.jumpTo(1);
        // The check waits until page 1's view exists and has been laid out, because the
        // page-change callback is read only after that.
        waitFor(() -> viewer.findViewWithTag(1) != null && viewer.findViewWithTag(1).getWidth() > 0);
        assertArrayEquals(new Integer[]{1}, pageChanges.get(pageChanges.size() - 1));

        // Once the page's thumbnail is cached, drawing the page view hides its loading placeholder.
        BasePdfPageView pageView = (BasePdfPageView) viewer.findViewWithTag(1);
        View placeholder = pageView.getChildAt(0);
        waitFor(() -> {
            // Each try draws the page view into an offscreen bitmap of its own size, which is what
            // runs the drawing path that hides the placeholder.
            pageView.draw(new Canvas(Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888)));
            return placeholder.getVisibility() == View.INVISIBLE;
        });
        viewer.recycle();
    }

    @Test
    public void pageChosenBeforeLoadSurvivesAPageModeChange() throws Exception {
        List<Integer[]> pageChanges = new ArrayList<>();
        PdfViewer viewer = viewerOnScreen();
        viewer.callbacks.setOnPageChange((pageIndexes, pagesCount) -> pageChanges.add(pageIndexes));

        // The page is chosen before loading, and the page mode changes in between; page 1 must
        // still be the page reported once loading is done.
        viewer.jumpTo(1);
        viewer.setDualPageMode(true);
        viewer.load(twoPageSource());
        waitFor(() -> viewer.findViewWithTag(1) != null && viewer.findViewWithTag(1).getWidth() > 0);
        assertArrayEquals(new Integer[]{1}, pageChanges.get(pageChanges.size() - 1));
        viewer.recycle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePreviewIsReportedAsAPageError() throws Exception {
        // An empty preview file, as left by a download cut short
        MultiFileDocumentSource source = StaticMultiFileDocumentSource.from(Collections.singletonList(pagePdf("page0.pdf", java.awt.Color.RED, 400)),
                Collections.singletonList(folder.newFile("preview0.jpg")), new HashMap<>());
        BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        PdfViewerSettings settings = new PdfViewerSettings.Builder().build();
        PagesLoader[] loader = new PagesLoader[1];
        loader[0] = new PagesLoader(new Activity(), source, settings, new PagesLoader.PagesLoaderListener() {
            @Override public void onRequestToSetPageSizeFor(PdfPageDataHolder page) {
                page.setPageSize(loader[0].getPageSize(page.getPdfPageIndex()), 600, 600, false);
            }
            @Override public void onPagePartLoaded(PagePart part) { }
            @Override public void onNewPageSourceAvailable(int pageIdx, boolean complete) { }
            @Override public void onThumbnailCacheSizeChanged(int newCacheSize) { }
            @Override public void onPdfCellCacheSizeChanged(int newCacheSize) { }
            @Override public void onPagePartLoadError(int page, Throwable t) { errors.add(t); }
            @Override public void onOutOfMemoryError(int thumbnailCacheSize, int pdfCellCacheSize) { }
        });

        loader[0].loadPages(Collections.singletonList(new PdfPageDataHolder(0, settings.partSize, settings.gridScaleDivider)),
                Collections.<PdfPageDataHolder>emptyList(), null);

        // The empty preview must reach onPagePartLoadError as an InvalidSizeManagedBitmapException
        // rather than be thrown from the loader.
        assertTrue(errors.poll(20, TimeUnit.SECONDS) instanceof InvalidSizeManagedBitmapException);
        loader[0].recycle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20-second deadline bounds the wait; each pass runs the main looper's pending work,
        // then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
