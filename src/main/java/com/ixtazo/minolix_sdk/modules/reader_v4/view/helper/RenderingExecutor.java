/*
 * Runs page and thumbnail rendering on one background thread fed by a priority queue. Callers add
 * tasks through the synchronized add methods, which skip a task equal to one already queued or
 * running. The worker takes the task with the smallest timestamp and asks PdfFile to render it. It
 * then reports a PagePart, an error or an out-of-memory condition through the
 * RenderingExecutorListener, on the worker thread. clear drops queued tasks, with or without
 * thumbnails, and dispose also interrupts the worker, which ends its loop.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.view.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.ixtazo.minolix_sdk.modules.reader_v4.bitmaps.ManagedBitmap;
import com.ixtazo.minolix_sdk.modules.reader_v4.exception.PageRenderingException;
import com.ixtazo.minolix_sdk.modules.reader_v4.model.PagePart;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewerSettings;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public final class RenderingExecutor {
    public static final String TAG = "RendererExecutor";
    /**
     * A single thread, so tasks render one after another in queue order.
     */
    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();
    private final PriorityBlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<>();
    private PdfViewerSettings pdfViewerSettings;
    final PdfFile pdfFile;

    private final RenderingExecutorListener listener;

    /**
     * The task the worker is running; addRenderingTask compares against it, so a repeat request
     * made during rendering is not queued again.
     */
    private RenderingTask currentRenderingTask;

    public RenderingExecutor(PdfFile pdfFile, PdfViewerSettings settings, RenderingExecutorListener listener) {
        this.listener = listener;
        this.pdfFile = pdfFile;
        this.pdfViewerSettings = settings;

        // The worker blocks in take until a task arrives; a RuntimeException from a task is logged
        // and the loop goes on, while an interrupt from shutdownNow ends it.
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        currentRenderingTask = (RenderingTask) workQueue.take();
                        try {
                            currentRenderingTask.run();
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Rendering task failed for page " + currentRenderingTask.page, e);
                        }
                        Log.d("render tiles for page", "render tiles for page" + currentRenderingTask.page);

                        // reset
                        currentRenderingTask = null;
                    }
                } catch (InterruptedException ignored) { }
            }
        });
    }

    public synchronized void addThumbnailRenderingTask(int page, float width, float height, long timeStamp) {
        // A thumbnail covers the whole page, bounds 0..1 on both axes, as a 1 x 1 grid at row and
        // column 0.
        addRenderingTask(page, width, height, new RectF(0, 0, 1, 1), true, 1, 0, 0, timeStamp);
    }

    public synchronized void addPdfCellRenderingTask(int page, float width, float height, RectF bounds, int gridSize,
                                                     int row, int col, long timeStamp) {
        addRenderingTask(page, width, height, bounds, false, gridSize, row, col, timeStamp);
    }

    private synchronized void addRenderingTask(int page, float width, float height, RectF bounds, boolean thumbnail, int gridSize,
                                               int row, int col, long timeStamp) {

        String debugText = null;

        // The debug text is the minute and second of queueing, e.g. 7:5, prefixed with IMG for
        // thumbnails; it stays null when outlines are off.
        if (pdfViewerSettings.showDebugOutlines) {
            Date date = new Date();
            debugText = date.getMinutes() + ":" + date.getSeconds();
            if (thumbnail) {
                debugText = "IMG " + debugText;
            }
        }

        RenderingTask renderingTask = new RenderingTask(width, height, bounds, page, thumbnail, gridSize, row, col, timeStamp, debugText);
        // The duplicate check uses RenderingTask.equals, which compares page and bounds only, so a
        // repeat request with a newer timestamp leaves the existing task where it is.
        if (!workQueue.contains(renderingTask) && !renderingTask.equals(currentRenderingTask)) {
            Log.d("Working queue", "add task: " + renderingTask.page + " tasks total: " + workQueue.size());
            workQueue.add(renderingTask);
        } else {
            Log.d("Working queue", "contains task: " + renderingTask.page + " tasks total: " + workQueue.size());
        }
    }

    /**
     * Removes only queued tasks; with false, thumbnail tasks stay in the queue, and the running
     * task is never touched.
     */
    public void clear(boolean includeThumbnails) {
        Iterator<Runnable> iterator = workQueue.iterator();
        while (iterator.hasNext()) {
            Runnable r = iterator.next();
            if (includeThumbnails) {
                iterator.remove();
            } else if (r instanceof RenderingTask && !((RenderingTask) r).thumbnail) {
                iterator.remove();
            }
        }
    }

    public void dispose() {
        clear(true);
        workExecutor.shutdownNow();
    }

    public void updatePdfSettings(PdfViewerSettings settings) {
        this.pdfViewerSettings = settings;
    }

    public interface RenderingExecutorListener {
        void onBitmapRendered(PagePart part);

        void onPageError(PageRenderingException ex);

        void onOutOfMemory();
    }

    /**
     * Ordered by timestamp, smallest first, and equal when page and bounds match.
     */
    private class RenderingTask implements Runnable, Comparable<RenderingTask> {
        int page;
        float width;
        float height;
        RectF bounds;
        boolean thumbnail;
        int gridSize;
        int colIndex;
        int rowIndex;
        long timestamp;
        String debugText;

        RenderingTask(float width, float height, RectF bounds, int page, boolean thumb, int gridSize, int rowIndex, int colIndex, long timestamp, String debugText) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.thumbnail = thumb;
            this.gridSize = gridSize;
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
            this.timestamp = timestamp;
            this.debugText = debugText;
        }

        @Override
        public void run() {
            try {
                PagePart part = proceed();
                if (part != null) {
                    listener.onBitmapRendered(part);
                } else {
                    listener.onPageError(new PageRenderingException(page, new NullPointerException("Unexpected NPE as no bitmap was rendered")));
                }
            } catch (PageRenderingException ex) {
                listener.onPageError(ex);
            }

        }

        private PagePart proceed() throws PageRenderingException {
            // Sizes are rounded to whole pixels. A zero width or height, a null bitmap or an
            // OutOfMemoryError yields null, which run reports as a page error, so an out-of-memory
            // case fires both onOutOfMemory and onPageError.
            int roundedWidth = Math.round(width);
            int roundedHeight = Math.round(height);

            if (roundedWidth != 0 && roundedHeight != 0) {
                Rect adjustedBounds = calculateBounds(roundedWidth, roundedHeight, bounds);
                ManagedBitmap renderedPart;
                try {
                    renderedPart = pdfFile.renderPageBitmap(roundedWidth, roundedHeight, page, adjustedBounds);
                } catch (OutOfMemoryError error) {
                    listener.onOutOfMemory();
                    return null;
                }

                if (renderedPart == null) {
                    return null;
                }
                // Drawing requires a mutable bitmap; a failure while drawing is logged and the
                // part is still returned.
                if (pdfViewerSettings.showDebugOutlines && renderedPart.getBitmap().isMutable()) {
                    try {
                        addDebugOutlinesAndText(renderedPart.getBitmap());
                    } catch (Exception e) {
                        Log.e("showDebugOutlines", e.toString());
                    }
                }
                return new PagePart(page, renderedPart, bounds, thumbnail, gridSize, rowIndex, colIndex);
            } else {
                return null;
            }
        }

        private void addDebugOutlinesAndText(Bitmap renderedPart) {

            Canvas canvas = new Canvas(renderedPart);
            int pageWidth = Math.round(renderedPart.getWidth());
            int pageHeight = Math.round(renderedPart.getHeight());

            Paint outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(Color.BLACK);
            outlinePaint.setStrokeWidth(4f);

            if (!thumbnail) {
                float borderLength = 4f;
                float strokeWidth = 4f;
                // Cells get a 4 px black frame so that grid edges are visible; thumbnails get
                // none.
                canvas.drawRect(borderLength, borderLength, pageWidth - strokeWidth, pageHeight - strokeWidth, outlinePaint);

            }

            if (debugText.length() > 0) {

                Paint textBackgroundPaint = new Paint();
                textBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textBackgroundPaint.setColor(Color.WHITE);

                // The background width assumes about 26 px per character at text size 50; e.g. a
                // 5-character text gets a 130 px box centred on the bitmap, reaching 5 px below
                // the baseline.
                canvas.drawRect(pageWidth / 2 - 4 - (debugText.length() * 26) / 2, pageHeight / 2 - 45,
                        pageWidth / 2 + (debugText.length() * 26) / 2, pageHeight / 2 + 5, textBackgroundPaint);

                Paint textPaint = new Paint(outlinePaint);

                textPaint.setColor(thumbnail ? Color.RED : Color.BLACK);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(50);

                canvas.drawText(debugText, pageWidth / 2 - (debugText.length() * 26) / 2, pageHeight / 2, textPaint);
            }
        }

        /**
         * Returns the full-page size and offset to hand to pdfium so the slice lands in the
         * bitmap. Example: a 256 x 256 bitmap with slice left 0.5, top 0, width 0.25, height 0.5
         * translates to (-128, 0, 128, 256), then scales by 4 and 2 to (-512, 0, 512, 512). The
         * page is drawn at 1024 x 512, shifted 512 px left. Bounds 0..1 give (0, 0, width,
         * height).
         */
        private Rect calculateBounds(int width, int height, RectF pageSliceBounds) {
            Matrix m = new Matrix();
            // Translate relative to 0,0 and scale to PdfFile size
            RectF bounds = new RectF();

            Rect rect = new Rect();
            m.reset();
            m.postTranslate(-pageSliceBounds.left * width, -pageSliceBounds.top * height);
            m.postScale(1 / pageSliceBounds.width(), 1 / pageSliceBounds.height());
            bounds.set(0, 0, width, height);
            m.mapRect(bounds);
            bounds.round(rect);
            return rect;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RenderingTask that = (RenderingTask) o;
            // Size, thumbnail flag and timestamp play no part in equality.
            boolean same = page == that.page && bounds.equals(that.bounds);
            Log.d("equals", "equals: " + same + " " + page + " " + ((RenderingTask) o).page);
            return same;
        }

        @Override
        public int compareTo(RenderingTask other) {
            // PriorityBlockingQueue hands out the smallest element first, so older timestamps
            // render first; ties have no defined order.
            return Long.compare(timestamp, other.timestamp);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RenderingTask{");
            sb.append("page=").append(page);
            sb.append(thumbnail ? " THUMB" : "");
            sb.append(!thumbnail ? " bounds=" + bounds : "");
            sb.append('}');
            return sb.toString();
        }
    }
}
