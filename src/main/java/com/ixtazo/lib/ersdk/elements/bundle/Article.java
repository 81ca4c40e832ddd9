/*
 * Describes one article in view for event JSON. The Builder sets the reference and title and then
 * optional fields. Custom properties can also be added to an article after it is built.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An article in view on a page.
 */
public class Article {

    private String externalReference;
    private String title;
    private String author;
    /**
     * Left unset, the two counts are 0 in the JSON.
     */
    private int percentageInView;
    private int wordCount;
    /**
     * Keeps insertion order; adding a name again replaces its value and keeps its first position.
     */
    private final Map<String, String> customProperties = new LinkedHashMap<>();

    private Article() {}

    public void addCustomProperty(String name, String value) {
        customProperties.put(name, value);
    }

    public static class Builder {

        /**
         * build returns this same object every time, so setters called after build still change
         * the article already handed out.
         */
        private final Article article = new Article();

        public Builder(String externalReference, String title) {
            article.externalReference = externalReference;
            article.title = title;
        }

        public Builder setAuthor(String author) {
            article.author = author;
            return this;
        }

        public Builder setPercentageInView(int percentageInView) {
            article.percentageInView = percentageInView;
            return this;
        }

        public Builder setWordCount(int wordCount) {
            article.wordCount = wordCount;
            return this;
        }

        public Article build() {
            return article;
        }
    }
}
