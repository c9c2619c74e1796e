/*
 * Lays out Cell children in wrapping rows, builds cells from text with one word per cell, draws
 * only the visible cells under a vertical scroll, and clamps that scroll. layout sizes each cell
 * from its content and places cells left to right. It starts a new row when a row overflows
 * bounds.width or a cell carries flag 2, and records each row's width and cell count. When any
 * alignment bit is set, a second pass shifts cells within their rows and the block. contentBounds
 * keeps the resulting text block, which scroll uses as its limits; paint translates by scrollY and
 * publishes the visible area through GameScreen.viewport.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlowPanel extends Entity {
    /**
     * Holds Cell objects only; layout and paint cast every element to Cell.
     */
    public Vector children;
    /**
     * Bit flags read by layout and addText: 1 centers rows, 4 spreads them (16 fits them edge to
     * edge), 2 centers the block vertically, 8 centers it too or with 32 spreads rows down, 64
     * passes the widest glyph to labels, 128 fits the width to the content.
     */
    public int alignment;
    /**
     * Fixed height of every row; rows advance by this amount whatever the cell heights are.
     */
    public int lineSpacing;
    public Rect contentBounds;
    public int scrollX;
    public int scrollY;
    /**
     * Scroll position in 16.16 fixed point; scrollY holds its integer part.
     */
    public int scrollOffset;

    public FlowPanel() {
        alignment = 0;
        lineSpacing = 20;
        contentBounds = new Rect(0, 0, 0, 0);
        scrollX = 0;
        scrollY = 0;
        scrollOffset = 0;
        children = new Vector();
    }

    /**
     * Also sets the cell's parent, which Cell.activate relies on.
     */
    public final void addChild(Cell child) {
        children.addElement(child);
        child.parent = this;
    }

    /**
     * Drops every cell without relaying out, so contentBounds keeps its old values until layout
     * runs.
     */
    public final void clear() {
        children.setSize(0);
    }

    public final void onShow() {
        layout();
    }

    public final void onHide() {
    }

    public final void layout() {
        // Any relayout returns the scroll to the top.
        scrollX = 0;
        scrollY = 0;
        scrollOffset = 0;
        int count = children.size();

        // Let each cell take the size of its content.
        for (int i = 0; i < count; i++) {
            ((Cell) children.elementAt(i)).update();
        }

        int x = 0;
        int y = 0;
        int inRow = 0;
        Vector rowWidths = new Vector();
        Vector rowCounts = new Vector();
        int maxWidth = 0;

        // With bit 128, rows wrap against the full screen width first, and bounds.width shrinks to
        // the widest row further down.
        if ((alignment & 128) != 0) {
            bounds.width = GameScreen.screenWidth;
        }

        // Place cells left to right, starting a new line when the row is full or a cell asks for it.
        for (int i = 0; i < count; i++) {
            Cell cell;
            Rect cellBounds = (cell = (Cell) children.elementAt(i)).bounds;
            // The inRow > 0 test keeps a cell wider than the panel on a row of its own instead of
            // leaving an empty row before it. E.g. width 100, cells 60 and 50: the second gives
            // 110 > 100, so it starts row 2 at y = lineSpacing.
            if ((inRow > 0 && x + cellBounds.width > bounds.width) || (cell.flags & 2) != 0) {
                maxWidth = maxWidth > x ? maxWidth : x;
                y += lineSpacing;
                rowWidths.addElement(new Integer(x));
                rowCounts.addElement(new Integer(inRow));
                x = 0;
                inRow = 0;
            }

            cellBounds.x = x;
            cellBounds.y = y;
            x += cell.bounds.width;
            ++inRow;
        }

        // Counts the last row as well, so n rows take n * lineSpacing.
        int linesHeight = y + lineSpacing;
        maxWidth = maxWidth > x ? maxWidth : x;
        rowWidths.addElement(new Integer(x));
        rowCounts.addElement(new Integer(inRow));

        if ((alignment & 128) != 0) {
            bounds.width = maxWidth;
        }

        // rowWidths and rowCounts hold one entry per row, in row order, which the second pass
        // indexes by row.
        int contentHeight = linesHeight;
        if (alignment != 0) {
            int row = 0;
            int rowCount = rowWidths.size();
            int cellsInRow = ((Integer) rowCounts.elementAt(0)).intValue();
            int rowWidth = ((Integer) rowWidths.elementAt(0)).intValue();
            int column = 0;
            int rowY = 0;

            for (int i = 0; i < count; i++) {
                Cell cell;
                Rect cellBounds = (cell = (Cell) children.elementAt(i)).bounds;

                // A new row is detected by a changed y or a break flag, matching the breaks of the
                // first pass so row stays in step with rowWidths.
                if (rowY != cellBounds.y || (cell.flags & 2) != 0) {
                    rowY = cellBounds.y;
                    column = 0;
                    ++row;
                    rowWidth = ((Integer) rowWidths.elementAt(row)).intValue();
                    cellsInRow = ((Integer) rowCounts.elementAt(row)).intValue();
                }

                // Centers each row, e.g. a 60-wide row in a 100-wide panel moves right by 20.
                if ((alignment & 1) != 0) {
                    cellBounds.x += (bounds.width - rowWidth) / 2;
                } else if ((alignment & 4) != 0) {
                    if ((alignment & 16) != 0) {
                        if (cellsInRow > 1) {
                            // Spreads spare space over the gaps; spare 40 with 3 cells gives
                            // shifts 0, 20, 40, so the last cell ends at the right edge.
                            cellBounds.x += (bounds.width - rowWidth) * column / (cellsInRow - 1);
                        } else {
                            cellBounds.x += (bounds.width - rowWidth) / 2;
                        }
                    } else {
                        // Splits spare space into cellsInRow + 2 parts and moves cell k by k + 1
                        // parts; e.g. spare 40, 2 cells: shifts 10 and 20.
                        cellBounds.x += (bounds.width - rowWidth) * (column + 1) / (cellsInRow + 2);
                    }
                }

                if ((alignment & 2) != 0) {
                    // Centers the whole block; a height of 200 with 3 rows of 20 moves every cell
                    // down by 70.
                    cellBounds.y += (bounds.height - contentHeight) / 2;
                } else if ((alignment & 8) != 0) {
                    if ((alignment & 32) != 0) {
                        if (rowCount > 1) {
                            // Spreads rows so the last one touches the bottom; with a single row
                            // nothing moves.
                            cellBounds.y += (bounds.height - contentHeight) * row / (rowCount - 1);
                        }
                    } else {
                        cellBounds.y += (bounds.height - contentHeight) / 2;
                    }
                }

                // A cell shorter than the row is centered in it, e.g. row 20, cell 12 moves down
                // 4; this only happens when alignment is non-zero.
                if (lineSpacing > cellBounds.height) {
                    cellBounds.y += lineSpacing - cellBounds.height >> 1;
                }

                ++column;
            }
        }

        contentBounds.x = 0;
        // The block's top follows the vertical centering offset, and scroll uses it as its upper
        // limit.
        contentBounds.y = (alignment & 2) != 0 ? (bounds.height - contentHeight) / 2 : 0;
        contentBounds.width = bounds.width;
        contentBounds.height = contentHeight;
    }

    /**
     * Each word keeps its trailing space or newline in its Label.
     */
    public final void addText(BitmapFont font, String text) {
        int pos = 0;
        int flags = 0;
        int maxGlyphWidth = 0;

        // With bit 64, the widest glyph in the text is found and passed to every Label; otherwise
        // 0 is passed.
        if ((alignment & 64) != 0) {
            for (int i = 0; i < text.length(); ++i) {
                short glyph;
                if ((glyph = font.glyphIndex(text.charAt(i))) != -1) {
                    int width = font.glyphSet.regions[glyph].width;
                    maxGlyphWidth = maxGlyphWidth > width ? maxGlyphWidth : width;
                }
            }
        }

        // One cell per word; a newline makes the following word start a new line.
        while (pos < text.length()) {
            Cell cell;
            (cell = new Cell(false)).flags = flags;
            flags = 0;
            int start = pos;
            // indexOf gives -1 on a miss, so adding 1 turns a miss into 0, which is the "not
            // found" test below.
            int afterSpace = text.indexOf(' ', start) + 1;
            int afterNewline = text.indexOf('\n', start) + 1;
            // Whichever of space or newline comes first ends the word; ending at a newline gives
            // the next cell flag 2, forcing a new row. E.g. "a b\nc" gives "a ", "b\n", then "c"
            // with flag 2.
            if (afterSpace > 0 && (afterSpace < afterNewline || afterNewline == 0)) {
                pos = afterSpace;
            } else if (afterNewline > 0) {
                pos = afterNewline;
                flags = 2;
            } else {
                pos = text.length();
            }

            String word = text.substring(start, pos);
            cell.content = new Label(font, word, maxGlyphWidth);
            addChild(cell);
        }
    }

    public final void paint(Graphics g) {
        // Children draw in panel space shifted by the scroll; the viewport becomes the visible
        // area in content coordinates so drawing code can cull against it.
        g.translate(scrollX + bounds.x, scrollY + bounds.y);
        GameScreen.viewport.x = -scrollX;
        GameScreen.viewport.y = -scrollY;
        GameScreen.viewport.width = bounds.width;
        GameScreen.viewport.height = bounds.height;

        // Cells lying wholly outside the panel after scrolling are skipped.
        for (int i = 0; i < children.size(); ++i) {
            Cell cell;
            if ((cell = (Cell) children.elementAt(i)).bounds.x + cell.bounds.width + scrollX > 0
                    && cell.bounds.x + scrollX < bounds.width
                    && cell.bounds.y + cell.bounds.height + scrollY > 0
                    && cell.bounds.y + scrollY < bounds.height) {
                cell.paint(g);
            }
        }

        // Undoes the translation and restores the full-screen viewport, which later drawing
        // depends on.
        g.translate(-scrollX - bounds.x, -scrollY - bounds.y);
        GameScreen.viewport.x = 0;
        GameScreen.viewport.y = 0;
        GameScreen.viewport.width = GameScreen.screenWidth;
        GameScreen.viewport.height = GameScreen.screenHeight;
    }

    public final boolean handleKeys(int keys, int digit) {
        // Reports keys with bits 1 or 8 as handled, without changing any state.
        return (keys & 9) != 0;
    }

    public final boolean scroll(int delta) {
        int previous = scrollOffset;
        // maxOffset is the upper limit (0, or negative when the block is centered); minOffset is
        // minus the overflow below the panel, e.g. content 300 in a 200 panel gives -100, or 0
        // when it fits.
        int maxOffset = -contentBounds.y;
        int minOffset = -(0 > contentBounds.height - bounds.height ? 0 : contentBounds.height - bounds.height);

        // The offset is kept in 16.16 fixed point and clamped to the content.
        scrollOffset = scrollOffset + delta < (minOffset < 0 ? -(-minOffset << 16) : minOffset << 16) ? (minOffset < 0 ? -(-minOffset << 16) : minOffset << 16)
                : scrollOffset + delta > (maxOffset < 0 ? -(-maxOffset << 16) : maxOffset << 16) ? (maxOffset < 0 ? -(-maxOffset << 16) : maxOffset << 16) : scrollOffset + delta;

        // Taking the integer part by magnitude rounds toward zero rather than down.
        scrollY = scrollOffset < 0 ? -(-scrollOffset >> 16) : scrollOffset >> 16;

        // True when the offset moved or delta was zero; false when clamping absorbed the whole
        // step.
        if (previous != scrollOffset || delta == 0) {
            return true;
        }
        return false;
    }
}
