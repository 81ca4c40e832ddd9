/*
 * Immutable holder of the two flags a page drawing pass reports: whether anything was drawn and
 * whether all available cells were.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.model;

public class PageCanvasDrawResult {
    public final boolean somethingWasDrawn;
    public final boolean allAvailableCellsWereDrawn;

    public PageCanvasDrawResult(boolean somethingWasDrawn, boolean allAvailableCellsWereDrawn) {
        this.somethingWasDrawn = somethingWasDrawn;
        this.allAvailableCellsWereDrawn = allAvailableCellsWereDrawn;
    }
}
