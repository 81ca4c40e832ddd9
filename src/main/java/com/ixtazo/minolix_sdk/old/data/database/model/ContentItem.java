/*
 * Holds one content item row as plain fields with getters and setters, linked to its article
 * through the nullable ContentID. Identity rests only on ContentItemId: equals and hashCode ignore
 * every other field, so an edited item still matches its stored twin in sets and maps.
 * hasEmptyHtmlBody lets callers tell items with visible text from items whose HTML shows nothing.
 */
package com.ixtazo.minolix_sdk.old.data.database.model;

/**
 * A text, image or link of a content (article), or a front-list image. Two items are equal when
 * their ContentItemId is the same.
 */
public class ContentItem {

    private long ContentItemId;
    private String ContentItemUrl;
    private String ContentType;
    private String Title;
    private String ShortText;
    private String SubTitle;
    private String IntroText;
    private String HtmlText;
    private String Author;
    private String Byline;
    private String ExternalContentItemReference;
    private String SuperTitle;
    /**
     * Boxed Long, so it can be null, unlike the primitive ContentItemId.
     */
    private Long ContentID;

    /**
     * Leaves ContentItemId at 0, so every item built this way equals every other one until an id
     * is set.
     */
    public ContentItem() {
    }

    public ContentItem(long ContentItemId) {
        this.ContentItemId = ContentItemId;
    }

    /**
     * Takes every column in order; ContentID may be passed as null.
     */
    public ContentItem(long ContentItemId, String ContentItemUrl, String ContentType, String Title, String ShortText, String SubTitle, String IntroText, String HtmlText, String Author, String Byline, String ExternalContentItemReference, String SuperTitle, Long ContentID) {
        this.ContentItemId = ContentItemId;
        this.ContentItemUrl = ContentItemUrl;
        this.ContentType = ContentType;
        this.Title = Title;
        this.ShortText = ShortText;
        this.SubTitle = SubTitle;
        this.IntroText = IntroText;
        this.HtmlText = HtmlText;
        this.Author = Author;
        this.Byline = Byline;
        this.ExternalContentItemReference = ExternalContentItemReference;
        this.SuperTitle = SuperTitle;
        this.ContentID = ContentID;
    }

    public long getContentItemId() {
        return this.ContentItemId;
    }

    public void setContentItemId(long ContentItemId) {
        this.ContentItemId = ContentItemId;
    }

    public String getContentItemUrl() {
        return this.ContentItemUrl;
    }

    public void setContentItemUrl(String ContentItemUrl) {
        this.ContentItemUrl = ContentItemUrl;
    }

    public String getContentType() {
        return this.ContentType;
    }

    public void setContentType(String ContentType) {
        this.ContentType = ContentType;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getShortText() {
        return this.ShortText;
    }

    public void setShortText(String ShortText) {
        this.ShortText = ShortText;
    }

    public String getSubTitle() {
        return this.SubTitle;
    }

    public void setSubTitle(String SubTitle) {
        this.SubTitle = SubTitle;
    }

    public String getIntroText() {
        return this.IntroText;
    }

    public void setIntroText(String IntroText) {
        this.IntroText = IntroText;
    }

    public String getHtmlText() {
        return this.HtmlText;
    }

    public void setHtmlText(String HtmlText) {
        this.HtmlText = HtmlText;
    }

    public String getAuthor() {
        return this.Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getByline() {
        return this.Byline;
    }

    public void setByline(String Byline) {
        this.Byline = Byline;
    }

    public String getExternalContentItemReference() {
        return this.ExternalContentItemReference;
    }

    public void setExternalContentItemReference(String ExternalContentItemReference) {
        this.ExternalContentItemReference = ExternalContentItemReference;
    }

    public String getSuperTitle() {
        return this.SuperTitle;
    }

    public void setSuperTitle(String SuperTitle) {
        this.SuperTitle = SuperTitle;
    }

    public Long getContentID() {
        return this.ContentID;
    }

    public void setContentID(Long ContentID) {
        this.ContentID = ContentID;
    }

    /**
     * True when the item has no HTML text, or only markup and white space without any visible
     * text.
     */
    public boolean hasEmptyHtmlBody() {
        // Removes each run from '<' to the next '>' and then trims. For example, "<p> <br/></p>"
        // becomes "" and counts as empty, while "<p>Hi</p>" leaves "Hi". Entities such as &nbsp;
        // are not decoded, so they count as text.
        return HtmlText == null || HtmlText.replaceAll("<[^>]*>", "").trim().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only. Because instanceof is used, an instance of a subclass with the same
        // id is also equal.
        return o instanceof ContentItem && ((ContentItem) o).ContentItemId == this.ContentItemId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same mix that Long.hashCode uses, so equal
        // ids always give equal hashes.
        return (int) (ContentItemId ^ (ContentItemId >>> 32));
    }
}
