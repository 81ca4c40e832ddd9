/*
 * Carries the three ids that ArticleLightBoxFragment needs: the requested article, its publication
 * and its page. It is an immutable Parcelable, so it fits in the fragment's arguments bundle.
 */
package com.ixtazo.minolix_sdk.internal.ui.lightbox.root;

import android.os.Parcel;
import android.os.Parcelable;

public final class ArticleLightBoxFragmentArguments implements Parcelable {

    // Members
    private final int contentId;
    private final int publicationId;
    private final int publicationPageId;

    public ArticleLightBoxFragmentArguments(final int contentId,
                                            final int publicationId,
                                            final int publicationPageId) {
        this.contentId = contentId;
        this.publicationId = publicationId;
        this.publicationPageId = publicationPageId;
    }

    /**
     * Reads the ints in the same order writeToParcel writes them: content, publication, page.
     * Changing one order without the other would swap the ids.
     */
    protected ArticleLightBoxFragmentArguments(final Parcel in) {
        contentId = in.readInt();
        publicationId = in.readInt();
        publicationPageId = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeInt(contentId);
        dest.writeInt(publicationId);
        dest.writeInt(publicationPageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Parcelable machinery, for example Bundle.getParcelable in onCreateView, to
     * rebuild single instances and arrays.
     */
    public static final Creator<ArticleLightBoxFragmentArguments> CREATOR = new Creator<ArticleLightBoxFragmentArguments>() {
        @Override
        public ArticleLightBoxFragmentArguments createFromParcel(final Parcel in) {
            return new ArticleLightBoxFragmentArguments(in);
        }

        @Override
        public ArticleLightBoxFragmentArguments[] newArray(final int size) {
            return new ArticleLightBoxFragmentArguments[size];
        }
    };

    public int getContentId() {
        return contentId;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getPublicationPageId() {
        return publicationPageId;
    }
}
