/*
 * Tracks which cells of a page's tile grid are in the render window: the grid's rows and columns
 * plus inclusive left, right, top and bottom indices. update replaces all values and reports
 * whether any changed, and the other methods derive cell counts, normalized cell sizes and cell
 * membership from that state.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.model;

public class RenderRange {

    private int pageIndex;
    private GridSize gridSize;
    private int leftRenderColumnIndex;
    private int rightRenderColumnIndex;
    private int topRenderRowIndex;
    private int bottomRenderRowIndex;

    /**
     * Starts with a zero-size grid and all indices 0, to be filled in by update.
     */
    public RenderRange(int pageIndex) {
        this(pageIndex, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Argument order is columns, rows, left, top, right, bottom, matching update.
     */
    public RenderRange(int pageIndex, int nbCols, int nbRows, int leftRenderColumnIndex, int topRenderRowIndex, int rightRenderColumnIndex, int bottomRenderRowIndex) {
        this.pageIndex = pageIndex;
        this.gridSize = new GridSize(nbCols, nbRows);
        this.leftRenderColumnIndex = leftRenderColumnIndex;
        this.rightRenderColumnIndex = rightRenderColumnIndex;
        this.topRenderRowIndex = topRenderRowIndex;
        this.bottomRenderRowIndex = bottomRenderRowIndex;
    }

    /**
     * Builds a new GridSize instead of sharing the other's, because update changes the grid in
     * place and would otherwise alter both ranges.
     */
    public RenderRange(RenderRange other) {
        this.pageIndex = other.pageIndex;
        this.gridSize = new GridSize(other.gridSize.getNbCols(), other.gridSize.getNbRows());
        this.leftRenderColumnIndex = other.leftRenderColumnIndex;
        this.rightRenderColumnIndex = other.rightRenderColumnIndex;
        this.topRenderRowIndex = other.topRenderRowIndex;
        this.bottomRenderRowIndex = other.bottomRenderRowIndex;
    }

    @Override
    public String toString() {
        return "RenderRange{" +
                "page=" + pageIndex +
                ", gridSize=" + gridSize +
                ", left=" + leftRenderColumnIndex +
                ", right=" + rightRenderColumnIndex +
                ", top=" + topRenderRowIndex +
                ", bottom=" + bottomRenderRowIndex +
                '}';
    }

    /**
     * The change flag is computed before any field is written, so it compares the new values
     * against the old ones; the fields are overwritten whether or not anything changed.
     */
    public boolean update(int nbCols, int nbRows, int leftRenderColumnIndex, int topRenderRowIndex, int rightRenderColumnIndex, int bottomRenderRowIndex) {
        boolean hasChanged = nbCols != gridSize.getNbCols() || nbRows != gridSize.getNbRows() ||
                leftRenderColumnIndex != this.leftRenderColumnIndex || rightRenderColumnIndex != this.rightRenderColumnIndex ||
                topRenderRowIndex != this.topRenderRowIndex || bottomRenderRowIndex != this.bottomRenderRowIndex;

        gridSize.setSize(nbCols, nbRows);

        this.leftRenderColumnIndex = leftRenderColumnIndex;
        this.topRenderRowIndex = topRenderRowIndex;
        this.rightRenderColumnIndex = rightRenderColumnIndex;
        this.bottomRenderRowIndex = bottomRenderRowIndex;

        return hasChanged;
    }

    public int getTotalNbCells() {
        return gridSize.getTotalNbCells();
    }

    /**
     * Indices are inclusive, so rows 1 to 2 and columns 0 to 3 give 2 * 4 = 8 cells.
     */
    public int getTotalNbCellsToRender() {
        return (bottomRenderRowIndex - topRenderRowIndex + 1) * (rightRenderColumnIndex - leftRenderColumnIndex + 1);
    }

    /**
     * Width of one cell as a fraction of the page: 4 columns give 0.25.
     */
    public float getNormalizedCellWidth() {
        return 1.0f / gridSize.getNbCols();
    }

    public float getNormalizedCellHeight() {
        return 1.0f / gridSize.getNbRows();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getLeftRenderColumnIndex() {
        return leftRenderColumnIndex;
    }

    public int getRightRenderColumnIndex() {
        return rightRenderColumnIndex;
    }

    public int getTopRenderRowIndex() {
        return topRenderRowIndex;
    }

    public int getBottomRenderRowIndex() {
        return bottomRenderRowIndex;
    }

    /**
     * All four bounds are inclusive, matching the cell count in getTotalNbCellsToRender.
     */
    public boolean containsCell(int rowIndex, int colIndex) {
        return rowIndex >= topRenderRowIndex && rowIndex <= bottomRenderRowIndex &&
                colIndex >= leftRenderColumnIndex && colIndex <= rightRenderColumnIndex;
    }
}
