/*
 * Describes one publication and the pages in view for event JSON. A Builder either creates a new
 * publication from its id and name or wraps an existing one. Further pages are appended in place,
 * so a publication already placed in a Bundle gains them too.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A publication of a bundle and its pages in view.
 */
public class Publication {

    private String id;
    private String name;
    private String format;
    private String type;
    /**
     * Only ever appended to; the builder has no way to remove or replace pages.
     */
    private final List<Page> pages = new ArrayList<>();

    private Publication() {}

    /**
     * Builds a Publication, or works on an existing one: a Builder made from a Publication changes that object.
     */
    public static class Builder {

        private final Publication publication;

        public Builder(String id, String name) {
            publication = new Publication();
            publication.id = id;
            publication.name = name;
        }

        public Builder(Publication publication) {
            // Wraps the given publication itself, so addPage changes that object directly.
            this.publication = publication;
        }

        public Builder setFormat(String format) {
            publication.format = format;
            return this;
        }

        public Builder setType(String type) {
            publication.type = type;
            return this;
        }

        public Builder addPage(Page page) {
            // Pages are kept in the order they were added; adding the same page twice lists it
            // twice.
            publication.pages.add(page);
            return this;
        }

        public Publication build() {
            return publication;
        }
    }
}
