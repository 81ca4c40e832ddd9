/*
 * Carries the web view's address and title as a Parcelable, so they can travel in fragment
 * arguments. The constructor and the parcel writer handle the two fields in the same order.
 */
package com.ixtazo.minolix_sdk.internal.ui.web;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the address that the in-app web view opens, and an optional title.
 */
public final class ArticleWebViewArguments implements Parcelable {

    // Members
    private final String url;
    /**
     * May be null; Parcel's writeString and readString carry null through.
     */
    private final String title;

    public ArticleWebViewArguments(final String url, final String title) {
        this.url = url;
        this.title = title;
    }

    protected ArticleWebViewArguments(final Parcel in) {
        // Must read in the same order that writeToParcel writes, url first and then title, or the
        // two values swap.
        url = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the object, for example when fragment
     * arguments are restored.
     */
    public static final Creator<ArticleWebViewArguments> CREATOR = new Creator<ArticleWebViewArguments>() {
        @Override
        public ArticleWebViewArguments createFromParcel(final Parcel in) {
            return new ArticleWebViewArguments(in);
        }

        @Override
        public ArticleWebViewArguments[] newArray(final int size) {
            return new ArticleWebViewArguments[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
