package com.ixtazo.minolix_sdk.old.ui.hybrid;

import java.util.ArrayList;

/**
 * Holds the enrichment objects that belong to one publication page
 */
public class TWEnrichmentObjects {

    /**
     * Enrichments of the page
     */
    private ArrayList<TWEnrichmentObject> enrichments;

    /**
     * Publication page id to which these enrichments belong
     */
    private int pubPageId;

    /**
     * Whether these enrichments were built for the tablet layout rather than the phone one.
     */
    private boolean isTablet;

    public ArrayList<TWEnrichmentObject> getEnrichments() {
        return enrichments;
    }

    public void setEnrichments(ArrayList<TWEnrichmentObject> enrichments) {
        this.enrichments = enrichments;
    }

    public int getPubPageId() {
        return pubPageId;
    }

    public void setPubPageId(int pubPageId) {
        this.pubPageId = pubPageId;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }
}
