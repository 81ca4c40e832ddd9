package com.ixtazo.minolix_sdk.exposed.constants;

/**
 * How many pages the reader shows at once.
 */
public enum  PageDisplayMode {
    SINGLE_PAGE, //single page is shown
    TWO_PAGES // two pages are shown
}
