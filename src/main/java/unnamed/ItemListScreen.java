/*
 * Provides a vertical menu of Cell items that keeps one selected index. Up and down keys move the
 * selection with wrap-around and skip hidden or unselectable cells, and an activate key fires the
 * selected cell. onShow updates the cells, sets a valid selection and spaces the visible cells
 * evenly in this entity's bounds, so the bounds must be set before it is called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends Entity {
    public Vector items;
    public int selectedIndex;

    public ItemListScreen() {
        selectedIndex = 0;

        items = new Vector();
    }

    public final void addItem(Cell cell) {
        items.addElement(cell);
        cell.parent = this;
    }

    public final Cell getSelectedItem() {
        return (Cell) items.elementAt(selectedIndex);
    }

    /**
     * Steps backwards with wrap-around until it lands on a visible, selectable cell. It gives up
     * after twice the item count, in which case the selection can rest on a cell that cannot be
     * chosen.
     */
    public final void selectPreviousItem() {
        int tries = items.size() * 2;
        Cell cell;

        do {
            selectedIndex--;

            for (; selectedIndex < 0; selectedIndex = selectedIndex + items.size())
                ;

            for (; selectedIndex > items.size() - 1; selectedIndex = selectedIndex - items.size())
                ;

            cell = (Cell) items.elementAt(selectedIndex);
        } while (--tries > 0 && (!cell.selectable || cell.hidden));
    }

    public final void selectNextItem() {
        int tries = items.size() * 2;
        Cell cell;

        do {
            selectedIndex++;

            for (; selectedIndex < 0; selectedIndex = selectedIndex + items.size())
                ;

            for (; selectedIndex > items.size() - 1; selectedIndex = selectedIndex - items.size())
                ;

            cell = (Cell) items.elementAt(selectedIndex);
        } while (--tries > 0 && (!cell.selectable || cell.hidden));
    }

    private void activateSelectedItem() {
        ((Cell) items.elementAt(selectedIndex)).activate();
    }

    /**
     * The decrement before the loop makes its first increment test the current index itself, so an
     * already valid selection is kept, and otherwise the next valid cell after it is chosen.
     */
    public final void onShow() {
        selectedIndex--;

        int tries = items.size() * 2;
        Cell cell;

        do {
            selectedIndex++;

            for (; selectedIndex < 0; selectedIndex = selectedIndex + items.size())
                ;

            for (; selectedIndex > items.size() - 1; selectedIndex = selectedIndex - items.size())
                ;

            cell = (Cell) items.elementAt(selectedIndex);
        } while (--tries > 0 && (!cell.selectable || cell.hidden));

        for (int j = 0; j < items.size(); j++) {
            Cell item = (Cell) items.elementAt(j);

            item.update();
        }

        layoutItems();
    }

    public final void onHide() {
    }

    public final void layoutItems() {
        int usedHeight = 0;
        int visibleCount = 0;

        int count = this.items.size();

        for (int l = 0; l < count; l++) {
            Cell cell = (Cell) this.items.elementAt(l);

            if (!cell.hidden) {
                usedHeight += cell.bounds.height;
                visibleCount++;
            }
        }

        // spread visible items evenly over the free vertical space
        int gap;
        // Gives equal gaps above, between and below the visible cells. A height of 200 with three
        // 40 px cells leaves 80 px, so the gap is 80 / 4 = 20 and the cells start at y = 20, 80
        // and 140. Hidden cells take no space.
        int y = gap = (this.bounds.height - usedHeight) / (visibleCount + 1);

        for (int k = 0; k < count; k++) {
            Cell cell = (Cell) this.items.elementAt(k);

            if (!cell.hidden) {
                Rect rect = cell.bounds;

                // Centres each cell horizontally.
                rect.x = this.bounds.x + (this.bounds.width - rect.width) / 2;
                rect.y = this.bounds.y + y;
                y += rect.height + gap;
            }
        }
    }

    public final void paint(Graphics g) {
        int i = items.size();

        for (int j = 0; j < i; j++) {
            Cell cell = (Cell) items.elementAt(j);

            if (!cell.hidden)
                cell.paint(g);
        }

    }

    /**
     * Bit 0x1 moves up, 0x8 moves down, and 0x10 or 0x200 activates. The result is true only when
     * bit 0x1, 0x8 or 0x10 is set, so an activation through 0x200 alone does not ask the host to
     * repaint.
     */
    public final boolean handleKeys(int keys, int digit) {
        if ((keys & 1) != 0)
            selectPreviousItem();

        if ((keys & 8) != 0)
            selectNextItem();

        if ((keys & 0x210) != 0)
            activateSelectedItem();

        if ((keys & 0x19) != 0)
            return true;

        return false;
    }
}
