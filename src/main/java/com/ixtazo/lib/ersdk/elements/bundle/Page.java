/*
 * Describes one page in view and its articles for event JSON. The Builder sets the reference, page
 * number and category, then optional fields, and either replaces or appends to the article list.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in view and its articles.
 */
public class Page {

    private String externalPageReference;
    private int pageNumber;
    private String pageCategory;
    private int percentageInView;
    private String thumbnailURL;
    /**
     * Starts as an empty list, so a page built without articles serializes as [].
     */
    private List<Article> articles = new ArrayList<>();

    private Page() {}

    public static class Builder {

        /**
         * build returns this same object each time, so later setter calls still change it.
         */
        private final Page page = new Page();

        public Builder(String externalPageReference, int pageNumber, String pageCategory) {
            page.externalPageReference = externalPageReference;
            page.pageNumber = pageNumber;
            page.pageCategory = pageCategory;
        }

        public Builder setPercentageInView(int percentageInView) {
            page.percentageInView = percentageInView;
            return this;
        }

        public Builder setThumbnailURL(String thumbnailURL) {
            page.thumbnailURL = thumbnailURL;
            return this;
        }

        public Builder setArticles(List<Article> articles) {
            // Stores the caller's list itself; later addArticle calls add to that list and also
            // change it for the caller.
            page.articles = articles;
            return this;
        }

        public Builder addArticle(Article article) {
            page.articles.add(article);
            return this;
        }

        public Page build() {
            return page;
        }
    }
}
