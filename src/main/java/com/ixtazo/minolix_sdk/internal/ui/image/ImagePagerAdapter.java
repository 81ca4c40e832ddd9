/*
 * Feeds a view pager with one ImageFragment per content item, building each page's arguments from
 * the item plus the package id and the two source flags shared by all pages. The pager calls
 * getItem only when no saved fragment state exists, while instantiateItem also runs for restored
 * pages, so both attach the listener and record the page. The position-keyed map lets callers
 * reach live pages through getFragment, and destroyItem drops entries as pages leave.
 */
package com.ixtazo.minolix_sdk.internal.ui.image;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.internal.ui.image.item.ImageFragment;
import com.ixtazo.minolix_sdk.internal.ui.image.item.ImageFragmentArguments;
import com.ixtazo.minolix_sdk.modules.viewpagerindicator.IconPagerAdapter;
import com.ixtazo.minolix_sdk.old.api.model.TWContentItem;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    /**
     * Holds only the fragments that have been created and not yet destroyed. It is filled in
     * getItem and instantiateItem and emptied in destroyItem.
     */
    SparseArray<ImageFragment> mPageReferenceMap;
    ArrayList<TWContentItem> contentItems;
    ImageFragment.ImageFragmentListener listener;
    private final int contentPackageId;
    private final boolean fromPdf;
    private final boolean fromNightEdition;


    public ImagePagerAdapter(final FragmentManager fm, final ArrayList<TWContentItem> contentItems, final ImageFragment.ImageFragmentListener listener, final int contentPackageId, final boolean fromPdf, final boolean fromNightEdition) {
        super(fm);
        this.listener = listener;
        this.contentItems = contentItems;
        this.contentPackageId = contentPackageId;
        this.fromPdf = fromPdf;
        this.fromNightEdition = fromNightEdition;
        mPageReferenceMap = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // Each item is one page, so an empty list shows no pages.
        return contentItems.size();
    }

    @Override
    public Fragment getItem(final int position) {
        // Called by the base adapter when a page has no saved fragment. The new fragment gets its
        // listener here because the listener is not part of its saved arguments.
        final ImageFragment imageFragment = ImageFragment.newInstance(new ImageFragmentArguments(contentItems.get(position), contentPackageId, fromPdf, fromNightEdition));
        imageFragment.setListener(listener);
        mPageReferenceMap.put(position, imageFragment);
        return imageFragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // The base class may return a fragment restored from saved state rather than one made by
        // getItem, and such a fragment has lost its listener, so the listener is set again.
        final Object item = super.instantiateItem(container, position);
        if (item instanceof ImageFragment) {
            final ImageFragment imageFragment = (ImageFragment) item;
            imageFragment.setListener(listener);
            mPageReferenceMap.put(position, imageFragment);
        }
        return item;
    }

    @Override
    public int getIconResId(final int index) {
        return R.drawable.image_indicator;
    }

    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    public ImageFragment getFragment(final int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        // Besides the base class's handling, the fragment is also removed through a separate
        // transaction committed on its own fragment manager.
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
        if (position <= getCount()) {
            final FragmentManager manager = ((Fragment) object).getFragmentManager();

            final FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    @Override
    public void destroyItem(final View container, final int position, final Object object) {
        // This variant only drops the map entry.
        mPageReferenceMap.remove(position);
    }
}
