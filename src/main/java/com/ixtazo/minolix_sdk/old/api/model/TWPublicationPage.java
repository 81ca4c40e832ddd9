/*
 * Mutable bean that pairs a publication page id with its page template name. The no-argument
 * constructor leaves the id at 0 and the name null until the setters run.
 */
package com.ixtazo.minolix_sdk.old.api.model;

public class TWPublicationPage {

    private int publicationPageId;
    private String pageTemplateName;

    public TWPublicationPage() {

    }

    public TWPublicationPage(int publicationPageId, String pageTemplateName) {
        this.publicationPageId = publicationPageId;
        this.pageTemplateName = pageTemplateName;
    }

    public int getPublicationPageId() {
        return publicationPageId;
    }

    public void setPublicationPageId(int publicationPageId) {
        this.publicationPageId = publicationPageId;
    }

    public String getPageTemplateName() {
        return pageTemplateName;
    }

    public void setPageTemplateName(String pageTemplateName) {
        this.pageTemplateName = pageTemplateName;
    }

    @Override
    public String toString() {
        // %s applied to the int prints its decimal value, and a null template name prints as null.
        return String.format(
                "PublicationPage[publicationPageId: %s, pageTemplateName: %s]",
                publicationPageId,
                pageTemplateName
        );
    }
}
