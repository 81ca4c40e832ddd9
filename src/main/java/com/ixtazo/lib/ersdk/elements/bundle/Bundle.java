/*
 * Describes an edition and its publication for event JSON. A Builder either creates a new bundle
 * from its required fields or wraps an existing bundle so optional fields can be changed in place.
 * getPublication lets a caller change the nested publication the same way through
 * Publication.Builder.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.Date;

/**
 * An edition (content package) and the publication of it in view.
 */
public class Bundle {

    private String id;
    /**
     * ErSDK's Gson writes this as a yyyy-MM-dd date.
     */
    private Date publicationDate;
    private String name;
    private String downloadToken;
    private String productName;
    private Publication publication;

    private Bundle() {}

    /**
     * Builds a Bundle, or works on an existing one: a Builder made from a Bundle changes that object.
     */
    public static class Builder {

        private final Bundle bundle;

        public Builder(String id, Date publicationDate, String name, String downloadToken) {
            bundle = new Bundle();
            bundle.id = id;
            bundle.publicationDate = publicationDate;
            bundle.name = name;
            bundle.downloadToken = downloadToken;
        }

        public Builder(Bundle bundle) {
            // Edits the given bundle in place, so everyone holding it sees the changes.
            this.bundle = bundle;
        }

        public Builder setProductName(String productName) {
            bundle.productName = productName;
            return this;
        }

        public Builder setPublication(Publication publication) {
            bundle.publication = publication;
            return this;
        }

        public Publication getPublication() {
            // Returns the live publication, which can be edited in place with new
            // Publication.Builder(publication).
            return bundle.publication;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
