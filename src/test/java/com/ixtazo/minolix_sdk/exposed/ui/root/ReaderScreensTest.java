/*
 * Robolectric tests of the reader screens against one downloaded edition that @Before builds. The
 * setup writes database rows for pages, articles and enrichments, draws real page PDFs with PDFBox
 * and writes PNG images. Each test opens the reader through FragmentReplicaReader or
 * ActivityReplicaReader in a host activity, drives it with taps, the slider, the section spinner,
 * console messages and back presses, then checks what the screens show or report. Page colour is
 * read by double-tapping a page and sampling the zoomed cells rendered from its PDF, since images
 * decode blank. Every activity started through launch is recorded so @After can destroy it before
 * the next test.
 */
package com.ixtazo.minolix_sdk.exposed.ui.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import androidx.core.graphics.ColorUtils;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.ixtazo.minolix_sdk.exposed.analytics.AdsAnalytics;
import com.ixtazo.minolix_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.minolix_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.minolix_sdk.exposed.model.analytics.ReplicaAnalyticsEvent;
import com.ixtazo.minolix_sdk.internal.ui.image.root.ImageViewerFragment;
import com.ixtazo.minolix_sdk.internal.ui.web.ArticleWebViewFragment;
import com.ixtazo.minolix_sdk.old.utils.FontSizeManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.assertNull;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyberia.MainActivity;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderKit;
import com.ixtazo.minolix_sdk.exposed.SdkSetup;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderConfiguration;
import com.ixtazo.minolix_sdk.exposed.reader.ActivityReplicaReader;
import com.ixtazo.minolix_sdk.exposed.reader.FragmentReplicaReader;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewer;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.helper.PagesLoader;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItemMapping;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;
import com.ixtazo.minolix_sdk.old.ui.reader.TWHybridReaderFragment;

import com.squareup.picasso.PicassoProvider;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSeekBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Controllers started by launch or added directly are destroyed in closeScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume so its fragments have views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Destroying the screens stops the viewers' rendering threads, which would post into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // The lifecycle is wound down in order; the idle afterwards runs the work the teardown
            // posts.
            controller.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Edition 1, publication 10: page 101 (News, red PDF) with article 900, page 102 (Sport, blue PDF and a preview
     * image) with article 901. Robolectric decodes image files blank, so only the PDF page tells its colour.
     */
    @Before
    public void downloadedPublication() throws Exception {
        // The order matters: reset the singletons, configure, then replace the reader
        // configuration before initialize reads it.
        SdkSetup.reset();
        SdkSetup.configure(context, 7);
        ReplicaReaderConfigurator.getInstance().setReplicaReaderConfiguration(new ReplicaReaderConfiguration.Builder()
                .languageCode("en").albVoiceOverEnabled(true).build(context));
        ReplicaReaderKit.initialize(context);
        DaoSession session = MinolixSDKInternal.getInstance().getDaoSession();
        // Dated now, so initialize's archive never removes it.
        SdkSetup.storeEdition(session, 1, 10, new Date());
        // Marking page 102's PDF downloaded as well makes both pages readable; update writes the
        // flag back.
        session.getPublicationPageDao().load(102L).setPDFDownloaded(true);
        session.getPublicationPageDao().load(102L).update();
        pagePdf(101, java.awt.Color.RED);
        pagePdf(102, java.awt.Color.BLUE);
        // This preview image is the one the slider shows for page 2.
        png(PublicationPageHelper.previewThumbnailFilePathForPublicationPageID(10, 102, context), java.awt.Color.BLUE);
        for (int article = 900; article <= 901; article++) {
            // Article 900 belongs to News and 901 to Sport, the sections of pages 101 and 102.
            session.getContentDao().insert(new Content(article, article == 900 ? "News" : "Sport", 10));
            // The text item's id is article * 10 + 1, so 9001 and 9011.
            session.getContentItemDao().insert(new ContentItem(article * 10 + 1, null, "ContentItemText", "Title " + article, null,
                    null, null, "<p>Text of article " + article + ".</p>", "Author", null, "ref" + article, null, (long) article));
            // article - 799 gives the page, 101 for 900 and 102 for 901, and the region 0,0 to
            // 1000,1500 covers the whole page, so a tap anywhere on a page hits its article.
            session.getPublicationPageContentDao().insert(new PublicationPageContent(article, article, 10, 0, 0, 1000, 1500, article - 799, 1));
        }
        // article 900: one photo, and a link and a video as enrichments
        session.getContentItemDao().insert(new ContentItem(9002, null, "ContentItemImage", null, null, null, null, "Photo caption",
                null, null, null, null, 900L));
        // This green image is the article photo that appears in the lightbox and the image viewer.
        png(ContentHelper.filePathForContentItemId(10, 9002, context), java.awt.Color.GREEN);
        session.getContentItemDao().insert(new ContentItem(9003, "https://127.0.0.1:1/link", "ad/url", "Link", null, null, null, null,
                null, "Link", null, null, 900L));
        session.getContentItemDao().insert(new ContentItem(9004, "https://127.0.0.1:1/video.mp4", "video/url", "Video", null, null, null,
                null, null, "Video", null, null, 900L));
        session.getContentItemDao().insert(new ContentItem(9005, "https://127.0.0.1:1/photo.jpg", "image/url", "Photo", null, null, null,
                null, null, "Photo", null, null, 900L));
        // Entry 5 places link 9003 of article 900 on page 101.
        session.getPublicationPageContentItemDao().insert(new PublicationPageContentItem(5, 900, 9003, 10, 0, 0, 10, 10, null, 101));
        // Mapping the video and the photo to entry 5 as well gives article 900 the three
        // enrichments the tests count.
        session.getContentItemMappingDao().insert(new ContentItemMapping(null, 9004, 5, 10));
        session.getContentItemMappingDao().insert(new ContentItemMapping(null, 9005, 5, 10));
    }

    private void pagePdf(long pageId, java.awt.Color color) throws Exception {
        // The file sits where the reader looks for page pageId of publication 10; its folder is
        // created first.
        File file = PublicationPageHelper.pdfFilePathForPublicationPageID(10, (int) pageId, context);
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            // A 300 by 450 page has the same 2:3 shape as the configured newspaper size.
            PDPage page = new PDPage(new PDRectangle(300, 450));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // The whole page is filled, so any sampled pixel of a rendered cell carries the
                // colour.
                content.setNonStrokingColor(color);
                content.addRect(0, 0, 300, 450);
                content.fill();
            }
            document.save(file);
        }
    }

    private static void png(File file, java.awt.Color color) throws Exception {
        file.getParentFile().mkdirs();
        // 40 by 60 keeps the same 2:3 shape as the pages.
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 40, 60);
        ImageIO.write(image, "png", file);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike SdkSetup.await, this allows 20 s and advances the main looper's clock by 20 ms
        // each round, so delayed tasks come due as well.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so the loop fails with
            // "timed out" rather than spinning forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Double-tap zooms the page; the zoomed cells are rendered from the page PDF: the colour of the first one drawn. */
    private static int zoomedPageColour(PdfViewer viewer, int pageIndex) throws Exception {
        // pagesLoader is private, so it is read by reflection each time the condition is polled.
        Field loaderField = PdfViewer.class.getDeclaredField("pagesLoader");
        loaderField.setAccessible(true);
        // The page view must be laid out with a height before a tap at its centre means anything.
        waitFor(() -> viewer.findViewWithTag(pageIndex) != null && viewer.findViewWithTag(pageIndex).getHeight() > 0);
        View page = viewer.findViewWithTag(pageIndex);
        tap(page);
        // Advancing the clock 100 ms between the two taps lets the viewer see them as two taps
        // close together, which it treats as a zoom.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(page);
        // A one-element array lets the lambda hand the sampled colour back.
        int[] colour = {0};
        waitFor(() -> {
            for (PagePart cell : ((PagesLoader) get(loaderField, viewer)).getPageParts(pageIndex)) {
                // Cells not yet drawn give 0 at their centre, so polling continues until some cell
                // holds a real colour; for page 101 that is opaque red.
                colour[0] = cell.getBitmap().getPixel(cell.getBitmap().getWidth() / 2, cell.getBitmap().getHeight() / 2);
                if (colour[0] != 0) return true;
            }
            return false;
        });
        return colour[0];
    }

    private static void tap(View view) {
        // Both events share the down time, with the up 10 ms later, at the view's centre.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // The checked exception is turned into an AssertionError so get can be called inside a
            // lambda.
            throw new AssertionError(e);
        }
    }

    private static ReaderRootFragment root(FragmentActivity activity) {
        // Returns null once the reader has been closed, which the close checks rely on.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReaderRootFragment) return (ReaderRootFragment) fragment;
        }
        return null;
    }

    @Test
    public void fragmentReaderShowsThePagesPagesBySliderAndSections() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        // The reader is placed into the host activity's container.
        new FragmentReplicaReader(activity.getSupportFragmentManager(), com.cyberia.R.id.fragment_container).openPublication(1, 10);
        // Idling commits the pending fragment transaction before the fragments are looked up.
        ShadowLooper.idleMainLooper();

        ReaderRootFragment root = root(activity);
        TWHybridReaderFragment reader = (TWHybridReaderFragment) root.getChildFragmentManager().findFragmentByTag("reader");
        PdfViewer viewer = reader.requireView().findViewById(R.id.pdf_view);
        // Page index 0 is page 101, whose PDF is red.
        assertEquals(Color.RED, zoomedPageColour(viewer, 0));
        assertTrue(ReplicaReaderState.getInstance().isReaderInForeground());

        // bottom slider: a thumbnail per page (between two spacers), page 2's from its preview; dragged to page 2
        LinearLayout thumbnails = reader.requireView().findViewById(R.id.thumbHorizontalScrollViewContentView);
        // Two page thumbnails plus a spacer at each end give 4 children, so child 2 is page 2.
        assertEquals(4, thumbnails.getChildCount());
        ImageView thumbnail = thumbnails.getChildAt(2).findViewById(R.id.thumbnailImageView);
        // Thumbnails load asynchronously; this one comes from page 102's preview file.
        waitFor(() -> thumbnail.getDrawable() != null);
        SeekBar slider = reader.requireView().findViewById(R.id.pagerSeekBar);
        SeekBar.OnSeekBarChangeListener drag = ((ShadowSeekBar) shadowOf(slider)).getOnSeekBarChangeListener();
        // The listener is fed a start and a stop around the progress change, as a real drag would
        // be.
        drag.onStartTrackingTouch(slider);
        slider.setProgress(1);
        drag.onStopTrackingTouch(slider);
        // Progress 1 is page index 1; the reader saves it as the publication's last page.
        waitFor(() -> PublicationHelper.publicationForPublicationId(10, context).getLastPage() == 1);

        // section drop-down of the header: it follows the page to Sport; choosing News goes back to page 1
        Spinner sections = reader.requireView().findViewById(R.id.spinnerMore);
        // Position 1 is the Sport section of page 102.
        waitFor(() -> sections.getSelectedItemPosition() == 1);
        assertEquals("Sport", sectionName(sections, 1));
        sections.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // Choosing News, position 0, moves the reader back to page index 0.
        sections.setSelection(0);
        waitFor(() -> PublicationHelper.publicationForPublicationId(10, context).getLastPage() == 0);

        // the header's close button closes the reader
        reader.requireView().findViewById(R.id.image_close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing removes the root fragment and clears the foreground flag.
        assertNull(root(activity));
        assertFalse(ReplicaReaderState.getInstance().isReaderInForeground());
    }

    @Test
    public void activityReaderStartsTheReaderActivityWithThePublication() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        new ActivityReplicaReader(main).openPublication(1, 10);
        // The kit only starts an activity, so the test reads the intent and launches it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderRootActivity.class.getName(), intent.getComponent().getClassName());

        ReaderRootActivity activity = launch(ReaderRootActivity.class, intent);
        TWHybridReaderFragment reader = (TWHybridReaderFragment) root(activity).getChildFragmentManager().findFragmentByTag("reader");
        assertEquals(Color.RED, zoomedPageColour(reader.requireView().findViewById(R.id.pdf_view), 0));

        // closing the reader (header close) finishes its activity
        reader.requireView().findViewById(R.id.image_close).performClick();
        // Inside the reader's own activity, closing finishes that activity.
        assertTrue(activity.isFinishing());

        // from an application context (React Native) the activity gets a task of its own
        new ActivityReplicaReader(context, true).openPublication(1, 10);
        // The flag is tested with a bitmask, since other flags may be set too.
        assertTrue((shadowOf((android.app.Application) context).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void readerOpenedWithoutAPublicationIdShowsTheMainPublication() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        // Publication id 0 makes the reader pick package 1's main publication, publication 10, so
        // page 0 is again red.
        new FragmentReplicaReader(activity.getSupportFragmentManager(), com.cyberia.R.id.fragment_container).openPublication(1, 0);
        ShadowLooper.idleMainLooper();
        TWHybridReaderFragment reader = (TWHybridReaderFragment) root(activity).getChildFragmentManager().findFragmentByTag("reader");
        assertEquals(Color.RED, zoomedPageColour(reader.requireView().findViewById(R.id.pdf_view), 0));
    }

    /** The reader opened in MainActivity, pages reported. */
    private ReaderRootFragment openReader() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        new FragmentReplicaReader(activity.getSupportFragmentManager(), com.cyberia.R.id.fragment_container).openPublication(1, 10);
        ShadowLooper.idleMainLooper();
        ReaderRootFragment root = root(activity);
        // The publication's read flag is set once the reader has shown it, which is when the tests
        // start interacting.
        waitFor(() -> PublicationHelper.publicationForPublicationId(10, context).getRead());
        return root;
    }

    private static Fragment top(ReaderRootFragment root, String tag) {
        // Idling first commits pending transactions, so a fragment just added or popped is seen
        // correctly.
        ShadowLooper.idleMainLooper();
        return root.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void afterTheActivityIsRecreatedTheReaderShowsThePageAndFollowsTheSections() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        new FragmentReplicaReader(controller.get().getSupportFragmentManager(), com.cyberia.R.id.fragment_container).openPublication(1, 10);
        ShadowLooper.idleMainLooper();
        waitFor(() -> PublicationHelper.publicationForPublicationId(10, context).getRead());
        // recreate destroys the activity and builds a new one; controller.get then returns the new
        // instance.
        controller.recreate();

        TWHybridReaderFragment reader = (TWHybridReaderFragment) top(root(controller.get()), "reader");
        assertEquals(Color.RED, zoomedPageColour(reader.requireView().findViewById(R.id.pdf_view), 0));
        // Choosing Sport must move the restored reader to page index 1.
        reader.categoryClickedWithText("Sport", true);
        waitFor(() -> PublicationHelper.publicationForPublicationId(10, context).getLastPage() == 1);
    }

    @Test
    public void lightBoxImageViewerWebViewAndEnrichmentsOpenFromTheReaderAndCloseBackToIt() throws Exception {
        // what the manifest's provider entry does on a device
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyberia.com.squareup.picasso");
        ReaderRootFragment root = openReader();
        TWHybridReaderFragment reader = (TWHybridReaderFragment) root.getChildFragmentManager().findFragmentByTag("reader");
        PdfViewer viewer = reader.requireView().findViewById(R.id.pdf_view);
        // Waits until page 0 is laid out before tapping it.
        waitFor(() -> viewer.findViewWithTag(0) != null && viewer.findViewWithTag(0).getHeight() > 0);

        // a tap on the article opens the lightbox with its text
        tap(viewer.findViewWithTag(0));
        // Advancing the clock 500 ms lets the delayed tap handling run before the lightbox is
        // looked up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Fragment lightBox = top(root, "lightbox");
        ViewPager articles = lightBox.requireView().findViewById(R.id.view_pager);
        assertEquals(0, articles.getCurrentItem());
        // The ViewPager's first child is the article's WebView.
        WebView article = (WebView) articles.getChildAt(0);
        waitFor(() -> shadowOf(article).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(article).getLastLoadDataWithBaseURL().data;
        // The caption comes from the photo item 9002, so the HTML includes the article's images as
        // well as its text.
        assertTrue(html.contains("Title 900") && html.contains("Text of article 900.") && html.contains("Photo caption"));
        assertTrue(html.contains("body { font-family: \"OpenSans\""));

        // next and previous article
        lightBox.requireView().findViewById(R.id.buttonForward).performClick();
        assertEquals(1, articles.getCurrentItem());
        lightBox.requireView().findViewById(R.id.buttonBack).performClick();
        assertEquals(0, articles.getCurrentItem());

        // font size steps to the next size
        int fontIndex = FontSizeManager.getSelectedFontIndex(context);
        lightBox.requireView().findViewById(R.id.buttonFontChange).performClick();
        assertEquals(fontIndex + 1, FontSizeManager.getSelectedFontIndex(context));

        // voice-over reads the article
        lightBox.requireView().findViewById(R.id.buttonRead).performClick();
        // The spoken text is the article body only, without title or markup.
        assertEquals("Text of article 900.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        lightBox.requireView().findViewById(R.id.buttonClose).performClick();
        assertNull(top(root, "lightbox"));

        // the enrichments list of the article: video, photo, link; the link opens the web view
        reader.openEnrichment(900);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView enrichments = (ListView) shadowOf(dialog).getView();
        // The three rows are the video, photo and link mapped to entry 5.
        assertEquals(3, enrichments.getAdapter().getCount());
        View linkRow = enrichments.getAdapter().getView(2, null, enrichments);
        assertEquals("Link", ((TextView) linkRow.findViewById(R.id.txtEnrichment)).getText().toString());
        // The link row gets an icon drawable.
        assertNotNull(((ImageView) linkRow.findViewById(R.id.imgEnrichmentIcon)).getDrawable());
        shadowOf(enrichments).performItemClick(2);
        // The web view is shown under the "imageviewer" tag, the same tag the image viewer uses.
        Fragment web = top(root, "imageviewer");
        assertTrue(web instanceof ArticleWebViewFragment);
        assertEquals("https://127.0.0.1:1/link", shadowOf((WebView) web.requireView().findViewById(R.id.webview)).getLastLoadedUrl());
        root.popFragment();
        assertNull(top(root, "imageviewer"));

        // the photo opens the image viewer; a tap on the image closes it
        reader.openEnrichment(900);
        // Row 1 is the photo enrichment.
        shadowOf((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(1);
        Fragment images = top(root, "imageviewer");
        assertTrue(images instanceof ImageViewerFragment);
        ((ImageViewerFragment) images).onClose();
        assertNull(top(root, "imageviewer"));
        // After the viewer closes, the reader is resumed again.
        assertTrue(reader.isResumed());
    }

    @Test
    public void pageAndArticleViewsReachTheAnalyticsListenerUnlessAnInterstitialIsOpen() throws Exception {
        List<ReplicaAnalyticsEvent> events = new ArrayList<>();
        // Events are collected in order, so the last one is the most recent.
        ReplicaReaderKit.getInstance().setAnalyticsListener(events::add);
        ReaderRootFragment root = openReader();
        waitFor(() -> !events.isEmpty());
        // The first page shown reports page 101's reference ref1.
        assertEquals("ref1", ((PageViewEvent) events.get(events.size() - 1)).getPageReference());

        TWHybridReaderFragment reader = (TWHybridReaderFragment) root.getChildFragmentManager().findFragmentByTag("reader");
        // The arguments are article 900, page 101, publication 10 and section News.
        reader.openArticleLightBox(900, 101L, 10L, "News");
        ShadowLooper.idleMainLooper();
        assertEquals("Title 900", ((ArticleViewEvent) events.get(events.size() - 1)).getArticleTitle());
        root.popFragment();
        ShadowLooper.idleMainLooper();

        // while an interstitial covers the reader, neither page nor article views reach the listener
        events.clear();
        // Between opened and closed, navigation and lightboxes must report nothing.
        AdsAnalytics.getInstance().interstitialViewOpened();
        // Moving to Sport would otherwise report page 102.
        reader.categoryClickedWithText("Sport", true);
        waitFor(() -> PublicationHelper.publicationForPublicationId(10, context).getLastPage() == 1);
        reader.openArticleLightBox(901, 102L, 10L, "Sport");
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
        root.popFragment();
        ShadowLooper.idleMainLooper();

        // once it closes, the reader reports again
        AdsAnalytics.getInstance().interstitialViewClosed();
        reader.openArticleLightBox(901, 102L, 10L, "Sport");
        ShadowLooper.idleMainLooper();
        // Once the interstitial is closed, the article view is reported again.
        assertEquals("Title 901", ((ArticleViewEvent) events.get(events.size() - 1)).getArticleTitle());
    }

    private static void pressBack(android.app.Activity activity) {
        // A down and an up are both sent, as a real key press would deliver.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingAnArticlesPhotoShowsThePhotoInTheImageViewer() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyberia.com.squareup.picasso");
        ReaderRootFragment root = openReader();
        ((TWHybridReaderFragment) top(root, "reader")).openArticleLightBox(900, 101L, 10L, "News");
        WebView article = (WebView) ((ViewPager) top(root, "lightbox").requireView().findViewById(R.id.view_pager)).getChildAt(0);

        // what the article template's script logs for a tap on its first photo
        WebChromeClient page = shadowOf(article).getWebChromeClient();
        page.onConsoleMessage(new ConsoleMessage("touchStart", "", 0, ConsoleMessage.MessageLevel.LOG));
        page.onConsoleMessage(new ConsoleMessage("touchEnd 0", "", 0, ConsoleMessage.MessageLevel.LOG));
        // Advancing 200 ms lets the viewer open before it is looked up.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ImageView photo = top(root, "imageviewer").requireView().findViewById(R.id.imageView);
        // The photo loads asynchronously through Picasso; a BitmapDrawable shows it has arrived.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void backFromTheWebViewAndTheLightBoxReturnsToTheReader() throws Exception {
        ReaderRootFragment root = openReader();
        TWHybridReaderFragment reader = (TWHybridReaderFragment) top(root, "reader");

        // the article's link opens the web view; its close button waits for a custom (video) view
        reader.openEnrichment(900);
        // Row 2 is the link, which opens the web view.
        shadowOf((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(2);
        Fragment web = top(root, "imageviewer");
        View close = web.requireView().findViewById(R.id.button_close);
        // The close button is hidden until the page shows a custom view.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf((WebView) web.requireView().findViewById(R.id.webview)).getWebChromeClient()
                .onShowCustomView(new View(context), () -> { });
        assertEquals(View.VISIBLE, close.getVisibility());

        // Back pops only the web view; the reader stays and its activity keeps running.
        pressBack(root.requireActivity());
        assertNull(top(root, "imageviewer"));
        assertTrue(reader.isResumed());
        assertFalse(root.requireActivity().isFinishing());

        // the reader's own activity: back from the lightbox
        MainActivity main = launch(MainActivity.class, null);
        new ActivityReplicaReader(main).openPublication(1, 10);
        ReaderRootActivity activity = launch(ReaderRootActivity.class, shadowOf(main).getNextStartedActivity());
        ReaderRootFragment activityRoot = root(activity);
        ((TWHybridReaderFragment) top(activityRoot, "reader")).openArticleLightBox(900, 101L, 10L, "News");
        assertNotNull(top(activityRoot, "lightbox"));
        pressBack(activity);
        assertNull(top(activityRoot, "lightbox"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anImageEnrichmentRowDropsTheIconOfTheRowItReuses() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyberia.com.squareup.picasso");
        DaoSession session = MinolixSDKInternal.getInstance().getDaoSession();
        // A fourth enrichment, an image type with an empty URL, mapped to the same entry 5.
        session.getContentItemDao().insert(new ContentItem(9006, "", "ContentItemImageEnrichment", "Map", null, null, null,
                null, null, "Map", null, null, 900L));
        session.getContentItemMappingDao().insert(new ContentItemMapping(null, 9006, 5, 10));
        ReaderRootFragment root = openReader();
        ((TWHybridReaderFragment) top(root, "reader")).openEnrichment(900);
        ListView enrichments = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();

        // the list reuses the video row's view for the map
        View row = enrichments.getAdapter().getView(0, null, enrichments);
        enrichments.getAdapter().getView(2, row, enrichments);
        assertEquals("Map", ((TextView) row.findViewById(R.id.txtEnrichment)).getText().toString());
        // Reusing the row must clear the earlier icon rather than keep the video's.
        assertNull(((ImageView) row.findViewById(R.id.imgEnrichmentIcon)).getDrawable());
    }

    @Test
    public void theLightBoxEnrichmentButtonListsTheArticlesEnrichments() throws Exception {
        ReaderRootFragment root = openReader();
        ((TWHybridReaderFragment) top(root, "reader")).openArticleLightBox(900, 101L, 10L, "News");
        View lightBox = top(root, "lightbox").requireView();
        // The button's badge shows the article's three enrichments.
        assertEquals("3", ((TextView) lightBox.findViewById(R.id.txtNumberEnrichments)).getText().toString());

        lightBox.findViewById(R.id.btnEnrichment).performClick();
        ListView enrichments = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(3, enrichments.getAdapter().getCount());
        // Row 2 is the link, whose URL the web view loads.
        shadowOf(enrichments).performItemClick(2);
        assertEquals("https://127.0.0.1:1/link",
                shadowOf((WebView) top(root, "imageviewer").requireView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theHeaderAndTheImageViewerSpinnerAreReadable() throws Exception {
        DaoSession session = MinolixSDKInternal.getInstance().getDaoSession();
        // Repeated 8 times, the name is far wider than the header.
        session.getContentPackageDao().load(1L).setContentPackageName("Edition 1 of the Stand-in Courier ".repeat(8)); // wide here, where a letter is a pixel
        session.getContentPackageDao().load(1L).update();
        ReaderRootFragment root = openReader();
        TWHybridReaderFragment reader = (TWHybridReaderFragment) top(root, "reader");
        int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();

        // close icon and section drop-down (main colour) and title on the header; the title ends where the drop-down starts
        Spinner sections = reader.requireView().findViewById(R.id.spinnerMore);
        TextView title = reader.requireView().findViewById(R.id.topNavTitle);
        // The header colour is read from the title's parent, whose background must be a
        // ColorDrawable.
        int header = ((ColorDrawable) ((View) title.getParent()).getBackground()).getColor();
        // Waits for layout so the spinner has a selected view and the title has a right edge.
        waitFor(() -> sections.getSelectedView() != null && title.getRight() > 0);
        // Each of the main colour, the spinner text and the title must reach at least 4.5:1
        // contrast against the header.
        assertTrue(ColorUtils.calculateContrast(mainColor, header) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(((TextView) sections.getSelectedView().findViewById(R.id.text1)).getCurrentTextColor(), header) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), header) >= 4.5);
        // The long title must be cut off at the spinner's left edge instead of running under it.
        assertTrue(title.getRight() <= sections.getLeft());

        // the image viewer's spinner (main colour) on its background
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyberia.com.squareup.picasso");
        reader.openEnrichment(900);
        shadowOf((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(1);
        View images = top(root, "imageviewer").requireView();
        // The viewer's background must also be a plain colour with 4.5:1 contrast to the main
        // colour.
        assertTrue(ColorUtils.calculateContrast(mainColor, ((ColorDrawable) images.getBackground()).getColor()) >= 4.5);
    }

    private static String sectionName(Spinner sections, int position) {
        // The adapter items are SectionItem objects; the shown name is getMenuName.
        return ((com.ixtazo.minolix_sdk.internal.adapter.section.SectionItem) sections.getAdapter().getItem(position)).getMenuName();
    }
}
