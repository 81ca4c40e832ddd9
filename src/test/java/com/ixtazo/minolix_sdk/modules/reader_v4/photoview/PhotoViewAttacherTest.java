/*
 * Drives a PdfPageView under Robolectric with synthetic touch events and checks that taps reach
 * the listener as fractions of the page, that double taps step through the zoom levels, and that
 * lifting one of two fingers leaves the page where it was. setUp builds the view with a listener
 * that records the last tap, fits a 300x400 page into a 600x800 view and lays the view out. Each
 * test dispatches events through tap, doubleTap or touch, then idles the main looper so posted
 * work runs before it reads lastTap or the page's scale. The page holder is shared with the view,
 * so the applied zoom is read back from it.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.photoview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.shockwave.pdfium.util.SizeF;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.BasePdfPageView;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageDataHolder;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter.PdfPageView;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewAttacherTest {

    /**
     * Page index 3; the other two arguments take the places where PdfViewerTest passes the
     * settings' part size and grid scale divider.
     */
    private final PdfPageDataHolder page = new PdfPageDataHolder(3, 512, 1);
    private PdfPageView view;
    /**
     * Set only by onPdfPageTapped, so it stays null until a tap has been delivered.
     */
    private PointF lastTap;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PdfPageView(activity, new BasePdfPageView.PdfPageListener() {
            @Override public boolean onDraw(Canvas canvas, PdfPageDataHolder pageData, float dx, float dy) { return false; }
            @Override public void onAreaInViewChanged(PdfPageDataHolder... pageDatas) { }
            @Override public void onRenderRangeChanged(PdfPageDataHolder... pageDatas) { }
            @Override public void onPdfPageTapped(int pageIdx, PointF coord) { lastTap = coord; }
        }, defaultSettings());
        // A 300x400 page fitted into the 600x800 view
        page.setPageSize(new SizeF(300, 400), 600, 800, false);
        view.setPageData(page);
        // The double-tap test shows these as the maximum (16), medium (4) and minimum (1) scales.
        view.setSettings(16f, 4f, 1f, true);
        // Gives the view its 600x800 size without a window, so touch coordinates map onto the
        // fitted page as the comment above describes.
        view.layout(0, 0, 600, 800);
    }

    /** The viewer's default settings; their builder is private to the viewer's package. */
    private static PdfViewerSettings defaultSettings() throws Exception {
        // Finds the nested Builder class by name and opens its private no-argument constructor and
        // build method through reflection.
        Constructor<?> builder = Class.forName(PdfViewerSettings.class.getName() + "$Builder").getDeclaredConstructor();
        builder.setAccessible(true);
        Method build = builder.getDeclaringClass().getDeclaredMethod("build");
        build.setAccessible(true);
        return (PdfViewerSettings) build.invoke(builder.newInstance());
    }

    /**
     * Down and up at the same point, 10 ms apart and with no move between them, so the view sees a
     * tap rather than a drag.
     */
    private void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void doubleTap(float x, float y) {
        tap(x, y);
        // The short pause keeps the two taps close together so they count as one double tap; the
        // longer idle afterwards runs the work they post before the next check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(x, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tapsArePageFractionsUnderTheFingerAtAnyZoom() {
        tap(150, 200);
        // The tap reaches onPdfPageTapped only once the main looper has run, so the looper is
        // idled before lastTap is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 150 / 600 = 0.25 across and 200 / 800 = 0.25 down, since the page fills the view at
        // scale 1.
        assertEquals(0.25f, lastTap.x, 0.001f);
        assertEquals(0.25f, lastTap.y, 0.001f);

        doubleTap(300, 400);
        // Cleared so the assertions below read the tap made after zooming, not the earlier one.
        lastTap = null;
        tap(0, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // zoomed 4x around the centre: the view's corner shows the page at 300 - 300 / 4
        assertEquals(0.375f, lastTap.x, 0.001f);
        // Vertically the same holds: 400 - 400 / 4 = 300, and 300 / 800 = 0.375.
        assertEquals(0.375f, lastTap.y, 0.001f);
    }

    /** Pointer ids are 0, 1, ... from the first given id; xy holds each pointer's x and y. */
    private void touch(int action, int firstId, float... xy) {
        // xy holds two numbers per pointer, so half its length is the pointer count.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        // Builds a multi-pointer event with no meta or button state, x and y precision 1, and zero
        // device id, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void liftingTheFirstOfTwoFingersDoesNotMoveThePage() {
        // Zooming to 4x first means any stray pan would shift the corner tap checked at the end.
        doubleTap(300, 400);
        touch(MotionEvent.ACTION_DOWN, 0, 300, 400);
        // The pointer index 1 is packed into the action bits, so the second finger goes down at x
        // 400 while the first stays at x 300.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300, 400, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 0, 300, 400, 400, 400);
        // With no index bits the pointer index is 0, so the first finger lifts; the events after
        // it carry only pointer id 1, hence firstId 1.
        touch(MotionEvent.ACTION_POINTER_UP, 0, 300, 400, 400, 400);
        // The remaining finger holds still at its own spot, so the page must not jump to follow
        // the change of pointer.
        touch(MotionEvent.ACTION_MOVE, 1, 400, 400);
        touch(MotionEvent.ACTION_UP, 1, 400, 400);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        tap(0, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The same 0.375 seen after the double tap in the first test shows the page did not move.
        assertEquals(0.375f, lastTap.x, 0.001f);
        assertEquals(0.375f, lastTap.y, 0.001f);
    }

    @Test
    public void doubleTapGoesToMediumThenMaximumThenBackToMinimum() {
        // Double taps from 1 go to 4, from 4 to 16, and from 16 back to 1.
        doubleTap(300, 400);
        assertEquals(4f, page.getScale(), 0.001f);
        doubleTap(300, 400);
        assertEquals(16f, page.getScale(), 0.001f);
        doubleTap(300, 400);
        assertEquals(1f, page.getScale(), 0.001f);
    }
}
