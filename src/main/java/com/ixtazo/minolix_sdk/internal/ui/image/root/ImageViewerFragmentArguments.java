/*
 * Holds the immutable settings for the image viewer and implements Parcelable so they fit in a
 * Bundle. The Parcel constructor must read fields in exactly the order writeToParcel writes them:
 * the item list, the package id, three booleans as bytes, then the open index. Changing the order
 * in one method without the other would shift every later field.
 */
package com.ixtazo.minolix_sdk.internal.ui.image.root;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtazo.minolix_sdk.old.api.model.TWContentItem;

import java.util.ArrayList;

public final class ImageViewerFragmentArguments implements Parcelable {

    private final ArrayList<TWContentItem> contentItems;
    private final int contentPackageId;
    private final boolean fromPdf;
    private final boolean fromNightEdition;
    private final boolean openLandscape;
    private final int openIndex;

    public ImageViewerFragmentArguments(ArrayList<TWContentItem> contentItems, int contentPackageId, boolean fromPdf, boolean fromNightEdition, boolean openLandscape, int openIndex) {
        this.contentItems = contentItems;
        this.contentPackageId = contentPackageId;
        this.fromPdf = fromPdf;
        this.fromNightEdition = fromNightEdition;
        this.openLandscape = openLandscape;
        this.openIndex = openIndex;
    }

    /**
     * Android calls this through CREATOR when rebuilding the object from a Parcel.
     */
    protected ImageViewerFragmentArguments(Parcel in) {
        this.contentItems = in.createTypedArrayList(TWContentItem.CREATOR);
        this.contentPackageId = in.readInt();
        // Booleans travel as single bytes, with 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.fromPdf = in.readByte() != 0;
        this.fromNightEdition = in.readByte() != 0;
        this.openLandscape = in.readByte() != 0;
        this.openIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.contentItems);
        dest.writeInt(this.contentPackageId);
        dest.writeByte((byte) (this.fromPdf ? 1 : 0));
        dest.writeByte((byte) (this.fromNightEdition ? 1 : 0));
        dest.writeByte((byte) (this.openLandscape ? 1 : 0));
        dest.writeInt(this.openIndex);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    public ArrayList<TWContentItem> getContentItems() {
        // This is the stored list itself, so changes a caller makes to it are seen by every later
        // reader.
        return contentItems;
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

    public boolean isOpenLandscape() {
        return openLandscape;
    }

    public int getOpenIndex() {
        return openIndex;
    }


    /**
     * Android finds this static field by the name CREATOR to unparcel instances, and newArray
     * builds typed arrays of them.
     */
    public static final Creator<ImageViewerFragmentArguments> CREATOR = new Creator<ImageViewerFragmentArguments>() {
        @Override
        public ImageViewerFragmentArguments createFromParcel(Parcel source) {
            return new ImageViewerFragmentArguments(source);
        }

        @Override
        public ImageViewerFragmentArguments[] newArray(int size) {
            return new ImageViewerFragmentArguments[size];
        }
    };
}
