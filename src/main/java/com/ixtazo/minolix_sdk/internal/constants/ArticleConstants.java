/*
 * Holds shared string constants for article rendering, including phone and tablet template paths,
 * and cannot be instantiated.
 */
package com.ixtazo.minolix_sdk.internal.constants;

public final class ArticleConstants {

    public static final String CUSTOM_BUNDLE = "";
    public static final String BASE_ARTICLE_TEMPLATE = "article/articleTemplate.html";
    public static final String BASE_ARTICLE_TEMPLATE_TABLET = "article/articleTemplate_tablet.html";

    private ArticleConstants() {
    }
}
