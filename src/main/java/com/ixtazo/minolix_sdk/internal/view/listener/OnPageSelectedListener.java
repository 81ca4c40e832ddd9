/*
 * Adapts ViewPager.OnPageChangeListener so subclasses implement only onPageSelected, because the
 * scroll and scroll-state callbacks are final and empty.
 */
package com.ixtazo.minolix_sdk.internal.view.listener;

import androidx.viewpager.widget.ViewPager;

public abstract class OnPageSelectedListener implements ViewPager.OnPageChangeListener {

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
