package com.ixtazo.minolix_sdk.modules.reader_v4.view;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Immutable settings; create them through Builder and change them with toBuilder().
 */
public final class PdfViewerSettings {

	public final int partSize;
	public final int gridScaleDivider;
	public final float thumbQuality;
	public final Bitmap.Config bitmapConfig;
	public final boolean dualPageMode;
	public final boolean doubleTapEnabled;
	public final float minZoom;
	public final float midZoom;
	public final float maxZoom;
	public final boolean showDebugOutlines;
	public final boolean showNormalizedGridDebugOutlines;
	public final int areaInViewDebounceTimeMillis;
	public final int areaInViewDeadManTimeMillis;
	public final Bitmap loadingLogo;
	public final int viewPagerNbOffscreenViewsLeftRight;
	public final int renderPdfCellsForNbOfNeighbouringPagesLeftRight;
	public final boolean shouldOnlyKeepVisiblePdfCellsInCache;
	public final int progressBarColor;

	private PdfViewerSettings(int partSize, int gridScaleDivider, float thumbQuality, Bitmap.Config bitmapConfig,
			boolean dualPageMode, boolean doubleTapEnabled, float minZoom, float midZoom, float maxZoom,
			boolean showDebugOutlines, boolean showNormalizedGridDebugOutlines, int areaInViewDebounceTimeMillis,
			int areaInViewDeadManTimeMillis, Bitmap loadingLogo, int viewPagerNbOffscreenViewsLeftRight, int renderPdfCellsForNbOfNeighbouringPagesLeftRight, boolean shouldOnlyKeepVisiblePdfCellsInCache, int progressBarColor) {
		this.partSize = partSize;
		this.gridScaleDivider = gridScaleDivider;
		this.thumbQuality = thumbQuality;
		this.bitmapConfig = bitmapConfig;
		this.dualPageMode = dualPageMode;
		this.doubleTapEnabled = doubleTapEnabled;
		this.minZoom = minZoom;
		this.midZoom = midZoom;
		this.maxZoom = maxZoom;
		this.showDebugOutlines = showDebugOutlines;
		this.showNormalizedGridDebugOutlines = showNormalizedGridDebugOutlines;
		this.areaInViewDebounceTimeMillis = areaInViewDebounceTimeMillis;
		this.areaInViewDeadManTimeMillis = areaInViewDeadManTimeMillis;
		this.loadingLogo = loadingLogo;
		this.viewPagerNbOffscreenViewsLeftRight = viewPagerNbOffscreenViewsLeftRight;
		this.renderPdfCellsForNbOfNeighbouringPagesLeftRight = renderPdfCellsForNbOfNeighbouringPagesLeftRight;
		this.shouldOnlyKeepVisiblePdfCellsInCache = shouldOnlyKeepVisiblePdfCellsInCache;
		this.progressBarColor = progressBarColor;
	}

	/**
	 * Rebuilds a Builder from these values. loadingLogo is not carried over, so it returns to null
	 * unless it is set again.
	 */
	public Builder toBuilder() {
		return new Builder()
				.withBitmapConfig(bitmapConfig)
				.withDualPageMode(dualPageMode)
				.withPartSize(partSize)
				.withGridScaleDivider(gridScaleDivider)
				.withThumbQuality(thumbQuality)
				.withDoubleTapEnabled(doubleTapEnabled)
				.withMinZoom(minZoom)
				.withMidZoom(midZoom)
				.withMaxZoom(maxZoom)
				.withShowDebugOutlines(showDebugOutlines)
				.withShowNormalizedGridDebugOutlines(showNormalizedGridDebugOutlines)
				.withAreaInViewDebounceTime(areaInViewDebounceTimeMillis)
				.withAreaInViewDeadManTime(areaInViewDeadManTimeMillis)
				.withViewPagerNbOffscreenViewsLeftRight(viewPagerNbOffscreenViewsLeftRight)
				.withShouldOnlyKeepVisiblePdfCellsInCache(shouldOnlyKeepVisiblePdfCellsInCache)
				.withRenderPdfCellsForNbOfNeighbouringPagesLeftRight(renderPdfCellsForNbOfNeighbouringPagesLeftRight)
				.withProgressBarColor(progressBarColor)
				;
	}

	/**
	 * Defaults depend on the API level: from Android O (26) onwards, tiles are 512 with grid
	 * divider 1 and one neighbouring page is rendered; below that, tiles are 256 with divider 2
	 * and no neighbours, which costs less memory.
	 */
	static final class Builder {
		/**
		 * At 512 px, one RGB_565 tile uses 512*512*2 bytes, about 512 KB; with ARGB_8888 it uses
		 * about 1 MB.
		 */
		private int partSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 512 : 256;
		private int gridScaleDivider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 2;
		private float thumbQuality = 1f;
		private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		private boolean dualPageMode = false;
		private boolean doubleTapEnabled = true;
		private float minZoom = 1f;
		/**
		 * midZoom has no checks against minZoom or maxZoom; keeping min <= mid <= max is up to the
		 * caller.
		 */
		private float midZoom = 4f;
		private float maxZoom = 16f;
		private boolean showDebugOutlines = false;
		private boolean showNormalizedGridDebugOutlines = false;
		/**
		 * These values go to the area-in-view debounce: a task runs after 200 ms of quiet, or at
		 * the latest once 1000 ms have passed since the burst started.
		 */
		private int areaInViewDebounceTimeMillis = 200;
		private int areaInViewDeadManTimeMillis = 1000;
		private Bitmap loadingLogo = null;
		private int viewPagerNbOffscreenViewsLeftRight;
		private int renderPdfCellsForNbOfNeighbouringPagesLeftRight;
		private boolean shouldOnlyKeepVisiblePdfCellsInCache;
		/**
		 * progressBarColor has no default, so it is 0 unless set.
		 */
		private int progressBarColor;

		Builder() {
			this.viewPagerNbOffscreenViewsLeftRight = 1;
			this.renderPdfCellsForNbOfNeighbouringPagesLeftRight = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 0 : 1;
			this.shouldOnlyKeepVisiblePdfCellsInCache = false;
		}

		/**
		 * How big a part (tile) of a page should be. (default: 512 from API 26 onwards, 256 below)
		 */
		public Builder withPartSize(int partSize) {
			this.partSize = partSize;
			return this;
		}

		/**
		 * @param loadingLogo Logo for replacing the ProgressBar (default: not set)
		 */
		public Builder withLoadingLogo(Bitmap loadingLogo) {
			this.loadingLogo = loadingLogo;
			return this;
		}

		/**
		 * @param thumbQuality Float value from {@code 0.0} to {@code 1.0}. Lower is more memory efficient but lower image quality. Defaults to {@code 1.0}
		 */
		public Builder withThumbQuality(float thumbQuality) {
			this.thumbQuality = thumbQuality;
			return this;
		}

		/**
		 * @param bitmapConfig Can be set to {@code Bitmap.Config.ARGB_8888} for higher quality, but needs more memory. Defaults to: {@code Bitmap.Config.RGB_565}
		 */
		public Builder withBitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/**
		 * @param dualPageMode When enabled the visible {@code Bitmap} is a combination of two pages from the pdf, meaning e.g. {@code pages 1+2, 3+4, 5+6, etc...}
		 *                     (default: false)
		 */
		public Builder withDualPageMode(boolean dualPageMode) {
			this.dualPageMode = dualPageMode;
			return this;
		}

		public Builder withDoubleTapEnabled(boolean doubleTapEnabled) {
			this.doubleTapEnabled = doubleTapEnabled;
			return this;
		}

		/**
		 * Minimum zoom value. Must be >= 1f
		 */
		public Builder withMinZoom(float minZoom) {
			this.minZoom = minZoom;
			return this;
		}

		public Builder withMidZoom(float midZoom) {
			this.midZoom = midZoom;
			return this;
		}

		public Builder withMaxZoom(float maxZoom) {
			this.maxZoom = maxZoom;
			return this;
		}

		public Builder withShowDebugOutlines(boolean showDebugOutlines) {
			this.showDebugOutlines = showDebugOutlines;
			return this;
		}

		public Builder withShowNormalizedGridDebugOutlines(boolean showNormalizedGridDebugOutlines) {
			this.showNormalizedGridDebugOutlines = showNormalizedGridDebugOutlines;
			return this;
		}

		public Builder withAreaInViewDebounceTime(int debounceTimeMillis) {
			this.areaInViewDebounceTimeMillis = debounceTimeMillis;
			return this;
		}

		public Builder withAreaInViewDeadManTime(int deadManTimeMillis) {
			this.areaInViewDeadManTimeMillis = deadManTimeMillis;
			return this;
		}

		/**
		 * Number of offscreen views the ViewPager keeps left/right of the current one. Defaults to {@code 1}
		 */
		public Builder withViewPagerNbOffscreenViewsLeftRight(int nb) {
			this.viewPagerNbOffscreenViewsLeftRight = nb;
			return this;
		}

		/**
		 * Number of neighbouring pages left/right for which pdf cells are rendered in addition to the visible page.
		 *
		 * Note: higher values lead to higher memory usage. Use at own discretion
		 *
		 * @param nb defaults to {@code 1} from API 26 onwards and {@code 0} below. {@code 0} means only the visible
		 *           page is rendered.
		 */
		public Builder withRenderPdfCellsForNbOfNeighbouringPagesLeftRight(int nb) {
			this.renderPdfCellsForNbOfNeighbouringPagesLeftRight = nb;
			return this;
		}

		/**
		 * When set to {@code true} the pdf cell cache only retains the cells visible in the current on screen viewport.
		 * (default: false)
		 */
		public Builder withShouldOnlyKeepVisiblePdfCellsInCache(boolean doShrink) {
			this.shouldOnlyKeepVisiblePdfCellsInCache = doShrink;
			return this;
		}

		/**
		 * Scale divider of the grid. (default: 1 from API 26 onwards, 2 below)
		 *
		 * @param gridScaleDivider An integer
		 */
		public Builder withGridScaleDivider(int gridScaleDivider) {
			this.gridScaleDivider = gridScaleDivider;
			return this;
		}

		/**
		 * The value is stored as given and is not resolved or checked here.
		 */
		public Builder withProgressBarColor(int progressBarColorId) {
			this.progressBarColor = progressBarColorId;
			return this;
		}

		/**
		 * No validation is done; out-of-range values such as thumbQuality above 1 or minZoom below
		 * 1 pass through unchanged.
		 */
		public PdfViewerSettings build() {
			return new PdfViewerSettings(partSize, gridScaleDivider, thumbQuality, bitmapConfig, dualPageMode,
					doubleTapEnabled, minZoom, midZoom, maxZoom, showDebugOutlines, showNormalizedGridDebugOutlines,
					areaInViewDebounceTimeMillis, areaInViewDeadManTimeMillis, loadingLogo,
					viewPagerNbOffscreenViewsLeftRight, renderPdfCellsForNbOfNeighbouringPagesLeftRight,
					shouldOnlyKeepVisiblePdfCellsInCache, progressBarColor
			);
		}
	}

}
