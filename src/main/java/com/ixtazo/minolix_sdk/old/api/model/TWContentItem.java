/*
 * Content item model carrying ids, type, texts, author and local or remote location details. It
 * can be passed both by Java serialization and through an Android Parcel. Parcel support is
 * written by hand: writeToParcel and the Parcel constructor must handle the fields in the same
 * order and format, and CREATOR lets the framework rebuild single items or typed arrays. The other
 * constructors fill only some fields and leave the rest at their defaults.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TWContentItem implements Serializable, Parcelable{

    /**
     * Fixed id that Java serialization uses to match stored or transmitted forms to this class; a
     * mismatch makes deserialization fail.
     */
    private static final long serialVersionUID = -6166647587948995360L;
    private long ContentItemId;
    private String ContentType;
    private String Title;
    private String ShortText;
    private String HtmlText;
    private String Author;
    private Long ContentID;
    private String contentItemPath;
    private String contentItemUrl;
    private String fileName;
    private boolean isOnlineImage;

    public TWContentItem() {
    }

    public TWContentItem(long contentItemId) {
        ContentItemId = contentItemId;
    }

    public TWContentItem(long contentItemId, String contentType, String title,
                         String shortText, String htmlText, String author, Long contentID) {
        super();
        ContentItemId = contentItemId;
        ContentType = contentType;
        Title = title;
        ShortText = shortText;
        HtmlText = htmlText;
        Author = author;
        ContentID = contentID;
    }

    /**
     * Reads must mirror writeToParcel exactly, because reading any field out of order shifts every
     * value after it.
     */
    protected TWContentItem(Parcel in) {
        ContentItemId = in.readLong();
        ContentType = in.readString();
        Title = in.readString();
        ShortText = in.readString();
        HtmlText = in.readString();
        Author = in.readString();
        // A leading byte flags whether the nullable ContentID follows: 0 means null and no long is
        // read, while any other value means a long comes next.
        if (in.readByte() == 0) {
            ContentID = null;
        } else {
            ContentID = in.readLong();
        }
        contentItemPath = in.readString();
        contentItemUrl = in.readString();
        fileName = in.readString();
        // The boolean travels as a single byte, and any nonzero value reads as true.
        isOnlineImage = in.readByte() != 0;
    }

    /**
     * The framework calls this to rebuild items from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<TWContentItem> CREATOR = new Creator<TWContentItem>() {
        @Override
        public TWContentItem createFromParcel(Parcel in) {
            return new TWContentItem(in);
        }

        @Override
        public TWContentItem[] newArray(int size) {
            return new TWContentItem[size];
        }
    };

    // Getter and Setter
    public long getContentItemId() {
        return ContentItemId;
    }

    public void setContentItemId(long contentItemId) {
        ContentItemId = contentItemId;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getShortText() {
        return ShortText;
    }

    public void setShortText(String shortText) {
        ShortText = shortText;
    }

    public String getHtmlText() {
        return HtmlText;
    }

    public void setHtmlText(String htmlText) {
        HtmlText = htmlText;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public Long getContentID() {
        return ContentID;
    }

    public void setContentID(Long contentID) {
        ContentID = contentID;
    }

    public String getContentItemPath() {
        return contentItemPath;
    }

    public void setContentItemPath(String contentItemPath) {
        this.contentItemPath = contentItemPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentItemUrl() {
        return contentItemUrl;
    }

    public void setContentItemUrl(String contentItemUrl) {
        this.contentItemUrl = contentItemUrl;
    }

    public boolean isOnlineImage() {
        return isOnlineImage;
    }

    public void setOnlineImage(boolean onlineImage) {
        isOnlineImage = onlineImage;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ContentItemId);
        dest.writeString(ContentType);
        dest.writeString(Title);
        dest.writeString(ShortText);
        dest.writeString(HtmlText);
        dest.writeString(Author);
        // Writes 0 for a null ContentID, or 1 followed by the long, which matches the check in the
        // Parcel constructor.
        if (ContentID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(ContentID);
        }
        dest.writeString(contentItemPath);
        dest.writeString(contentItemUrl);
        dest.writeString(fileName);
        // true is written as 1 and false as 0.
        dest.writeByte((byte) (isOnlineImage ? 1 : 0));
    }
}
