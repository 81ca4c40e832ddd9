/*
 * Adapts a list of PublicationPageContent into pager pages, each an ArticleWebView built when the
 * pager asks for that position. Live views are tracked by position in a map that instantiateItem
 * fills and destroyItem empties, so it mirrors the pages currently attached. The page view is also
 * the key object the pager holds, which is why isViewFromObject compares identity. refresh reloads
 * the current page at once and the other live pages later.
 */
package com.ixtazo.minolix_sdk.internal.ui.lightbox;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixtazo.minolix_sdk.internal.ui.lightbox.web.ArticleWebView;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.LinkedHashMap;
import java.util.List;

public final class ArticleViewPagerAdapter extends PagerAdapter {

    private ArticleWebView.ArticleWebViewListener listener;
    private List<PublicationPageContent> mPublicationPageContents;
    /**
     * Only positions whose views are attached to the container appear here.
     */
    private LinkedHashMap<Integer, ArticleWebView> mWebViews;

    public ArticleViewPagerAdapter(List<PublicationPageContent>  publicationPageContents, ArticleWebView.ArticleWebViewListener listener) {
        mPublicationPageContents = publicationPageContents;
        this.listener = listener;
        mWebViews = new LinkedHashMap<>();
    }

    /**
     * Returns null when there is no list or the position is past its end; for example, with 3
     * items, position 3 gives null.
     */
    public PublicationPageContent getArticleAt(int position) {
        PublicationPageContent article = null;
        if (mPublicationPageContents != null && position < mPublicationPageContents.size()) {
            article = mPublicationPageContents.get(position);
        }
        return article;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ArticleWebView webView = new ArticleWebView(container.getContext(), getArticleAt(position));
        webView.setListener(listener);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(webView);
        // Putting a view at a position already in the map replaces the earlier entry.
        mWebViews.put(position, webView);

        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        View articleView = (View) view;
        // Dropping the entry keeps refresh from touching views that have left the container.
        mWebViews.remove(position);
        container.removeView(articleView);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // With no list the pager reports zero pages.
        return mPublicationPageContents != null ? mPublicationPageContents.size() : 0;
    }

    public void refresh(final int currentPage) {
        // currentPage is expected to have a live view in the map.
        mWebViews.get(currentPage).refreshContent();
        // The other pages are refreshed after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The map is read when the delayed task runs, so pages destroyed in the meantime
                // are skipped and newly created ones are included.
                for (Integer page : mWebViews.keySet()) {
                    ArticleWebView webView = mWebViews.get(page);
                    // page is an Integer and currentPage an int, so page is unboxed and the values
                    // are compared, not references.
                    if (page != currentPage){
                        webView.refreshContent();
                    }
                }
            }
        }, 300);
    }
}
