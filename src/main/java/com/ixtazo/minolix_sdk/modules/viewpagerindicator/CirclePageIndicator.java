/*
 * Registers itself as the pager's page change listener and reads the page count lazily from the
 * pager's adapter. It sizes itself from that count and redraws on every page selection. The dot
 * colours come from resources.
 */
package com.ixtazo.minolix_sdk.modules.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtazo.minolix_sdk.R;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels; for example, density 2 gives 8 px.
        radius = 4f * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(ContextCompat.getColor(context, R.color.reader_views_indicator_page));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.reader_views_indicator_fill));
    }

    /** Follows the pager's pages and moves it to initialPosition. */
    public void setViewPager(ViewPager pager, int initialPosition) {
        if (viewPager != null) {
            // Detaches from the previous pager so that it stops moving this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(initialPosition);
        // Set directly so the right dot is filled even before any page change event.
        currentPage = initialPosition;
        // The page count may differ, so the size is measured again.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // 0 without a pager or adapter: then nothing is drawn and the width is padding only.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 3 radii. Example: radius 8 and 5 pages give 120 px plus padding; the
        // height is 2 * 8 + 1 = 17 plus padding.
        int width = Math.round(getPaddingLeft() + getPaddingRight() + getPageCount() * 3 * radius);
        int height = Math.round(getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float spacing = 3 * radius;
        // Centred over the full width, ignoring horizontal padding. Example: width 120, spacing 24
        // and 5 dots put the centres at 12, 36, 60, 84 and 108.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        // Vertically centred inside the padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, centerY, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
