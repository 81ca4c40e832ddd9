package com.ixtazo.minolix_sdk.modules.viewpagerindicator;

/**
 * A pager adapter that gives a page indicator an icon for each page.
 */
public interface IconPagerAdapter {

    /** Drawable resource of the indicator icon for the page at index. */
    int getIconResId(int index);

    /** Number of pages. */
    int getCount();
}
