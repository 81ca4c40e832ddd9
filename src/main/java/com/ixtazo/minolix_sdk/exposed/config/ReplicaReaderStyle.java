/*
 * Carries the reader's visual settings: paths to an article stylesheet and a font, the newspaper
 * page width and height, and the main and background colours. The Builder starts with default
 * asset paths, a black main colour and a white background. Its build() refuses to create the
 * immutable style until both page dimensions have been set.
 */
package com.ixtazo.minolix_sdk.exposed.config;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public final class ReplicaReaderStyle {


    private final String articleTemplatePath;
    private final String fontPath;
    /**
     * Package access rather than private, unlike the other fields, so classes in this package can
     * read the dimensions directly as well as through the getters.
     */
    final int newspaperWidth;
    final int newspaperHeight;
    private final int mainColor;
    private final int backgroundColor;

    private ReplicaReaderStyle(String articleTemplatePath, String fontPath, int newspaperWidth, int newspaperHeight, int mainColor, int backgroundColor) {
        this.articleTemplatePath = articleTemplatePath;
        this.fontPath = fontPath;
        this.newspaperWidth = newspaperWidth;
        this.newspaperHeight = newspaperHeight;
        this.mainColor = mainColor;
        this.backgroundColor = backgroundColor;
    }

    public String getArticleTemplatePath() {
        return articleTemplatePath;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getNewspaperWidth() {
        return newspaperWidth;
    }

    public int getNewspaperHeight() {
        return newspaperHeight;
    }

    public int getMainColor() {
        return mainColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public final static class Builder {

        private String articleTemplatePath = "article/article_template.css";
        private String fontPath = "fonts/OpenSans-Regular.woff2";
        /**
         * Boxed so null marks a dimension that was never set; there is no default page size.
         */
        private Integer newspaperWidth;
        private Integer newspaperHeight;
        private int mainColor = Color.BLACK;
        private int backgroundColor = Color.WHITE;



        /**
         * Paths are stored as given; build() does not reject a null path.
         */
        public Builder articleTemplatePath(String articleTemplatePath) {
            this.articleTemplatePath = articleTemplatePath;
            return this;
        }

        public Builder fontPath(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        public Builder newspaperWidth(int newspaperWidth) {
            this.newspaperWidth = newspaperWidth;
            return this;
        }

        public Builder newspaperHeight(int newspaperHeight) {
            this.newspaperHeight = newspaperHeight;
            return this;
        }

        public Builder mainColor(@ColorInt int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }


        /**
         * Width is checked before height, so with both unset only the width message appears. Any
         * int passes, including 0 or negative sizes.
         */
        public ReplicaReaderStyle build() {
            if(newspaperWidth == null) {
                throw new NullPointerException("Cannot build MinolixReplicaReaderStyle object: the property newspaperWidth cannot be null. Set this property with Builder.newspaperWidth()");
            } else if (newspaperHeight == null) {
                throw new NullPointerException("Cannot build MinolixReplicaReaderStyle object: the property newspaperHeight cannot be null. Set this property with Builder.newspaperHeight()");
            }

            return new ReplicaReaderStyle(
                    this.articleTemplatePath,
                    this.fontPath,
                    this.newspaperWidth,
                    this.newspaperHeight,
                    this.mainColor,
                    this.backgroundColor
            );
        }
    }
}
