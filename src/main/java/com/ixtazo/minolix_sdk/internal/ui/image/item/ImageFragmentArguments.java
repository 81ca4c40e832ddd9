/*
 * Bundles what an ImageFragment needs to locate and show its image, namely the content item, the
 * package id and the two source flags, as an immutable Parcelable that can travel in a fragment's
 * arguments bundle.
 */
package com.ixtazo.minolix_sdk.internal.ui.image.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtazo.minolix_sdk.old.api.model.TWContentItem;

public final class ImageFragmentArguments implements Parcelable {


    public static final Creator<ImageFragmentArguments> CREATOR = new Creator<ImageFragmentArguments>() {
        @Override
        public ImageFragmentArguments createFromParcel(Parcel in) {
            return new ImageFragmentArguments(in);
        }

        @Override
        public ImageFragmentArguments[] newArray(int size) {
            return new ImageFragmentArguments[size];
        }
    };

    private final TWContentItem contentItem;
    private final int contentPackageId;
    private final boolean fromPdf;
    private final boolean fromNightEdition;

    public ImageFragmentArguments(TWContentItem contentItem, int contentPackageId, boolean fromPdf, boolean fromNightEdition) {
        this.contentItem = contentItem;
        this.contentPackageId = contentPackageId;
        this.fromPdf = fromPdf;
        this.fromNightEdition = fromNightEdition;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one without the other
     * mixes up the values.
     */
    protected ImageFragmentArguments(Parcel in) {
        contentItem = in.readParcelable(TWContentItem.class.getClassLoader());
        contentPackageId = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads as
        // true.
        fromPdf = in.readByte() != 0;
        fromNightEdition = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The content item is written with its class name so the reading side can recreate it with
        // the TWContentItem class loader.
        dest.writeParcelable(contentItem, flags);
        dest.writeInt(contentPackageId);
        dest.writeByte((byte) (fromPdf ? 1 : 0));
        dest.writeByte((byte) (fromNightEdition ? 1 : 0));
    }

    public TWContentItem getContentItem() {
        return contentItem;
    }

    public int getContentPackageId() {
        return contentPackageId;
    }

    public boolean isFromPdf() {
        return fromPdf;
    }

    public boolean isFromNightEdition() {
        return fromNightEdition;
    }
}
