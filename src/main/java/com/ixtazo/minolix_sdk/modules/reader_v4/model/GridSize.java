/*
 * Mutable count of rows and columns for a page's tile grid.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.model;

/**
 * Simple datastructure holding a grid size.
 *
 */
public class GridSize {

    private int rows;
    private int cols;

    /**
     * Takes columns before rows, the same order as setSize; the fields are declared rows first.
     */
    public GridSize(int nbCols, int nbRows) {
        this.rows = nbRows;
        this.cols = nbCols;
    }

    @Override
    public String toString() {
        return "GridSize{" +
                "rows=" + rows +
                ", cols=" + cols +
                '}';
    }

    /**
     * Product of rows and columns, so 3 columns by 4 rows gives 12 cells; a zero in either gives
     * 0.
     */
    public int getTotalNbCells() {
        return rows * cols;
    }

    public void setSize(int nbCols, int nbRows) {
        this.cols = nbCols;
        this.rows = nbRows;
    }

    public int getNbRows() {
        return rows;
    }

    public int getNbCols() {
        return cols;
    }
}
