/*
 * Pairs a section with a page number string for the section adapters. The menu name is read from
 * the section on each call, so a null section fails only when the name is asked for.
 */
package com.ixtazo.minolix_sdk.internal.adapter.section;

import com.ixtazo.minolix_sdk.old.api.model.TWSection;

public class SectionItem {
    private final TWSection section;
    private final String pageNumber;

    public SectionItem(TWSection section, String pageNumber) {
        this.section = section;
        this.pageNumber = pageNumber;
    }

    public String getMenuName() {
        return section.getName();
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public TWSection getSection() {
        return section;
    }
}
