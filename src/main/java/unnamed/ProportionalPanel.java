/*
 * Divides its bounds among children along one axis in proportion to integer weights and forwards
 * showing, hiding, painting and keys to them. layout gives each child its running offset, the full
 * cross size and weight * size / totalWeight along the axis, then hands its own host to Entity
 * children and calls their onShow. onHide clears that host and calls onHide on each. Children
 * paint in insertion order in the panel's translated coordinates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A panel that lays out its children proportionally along a single axis
 * based on integer weight values.
 */
public class ProportionalPanel extends Entity {
    /**
     * layout tests the value 1: set lays children left to right, clear stacks them top to bottom.
     */
    private int orientation; // bit 1 set: horizontal, else vertical
    private Vector children; // Vector<Scene>
    private Vector weights;  // Vector<Integer>
    /**
     * layout divides by this, so once children exist the weights must sum to non-zero.
     */
    private int totalWeight = 0;

    public ProportionalPanel(int orientation) {
        this.orientation = orientation;
        children = new Vector();
        weights = new Vector();
    }

    public final void onHide() {
        for (int i = 0, count = children.size(); i < count; i++) {
            final Scene child = (Scene) children.elementAt(i);
            if (child instanceof Entity) {
                ((Entity) child).host = null;
                ((Entity) child).onHide();
            }
        }
    }

    public void onShow() {
        layout();
    }

    public final void addChild(Scene child, int weight) {
        children.addElement(child);
        weights.addElement(new Integer(weight));
        totalWeight += weight;
    }

    public void layout() {
        int size = children.size();
        if ((orientation & 1) != 0) { // horizontal
            int offset = 0;
            for (int i = 0; i < size; i++) {
                final Scene child = (Scene) children
                        .elementAt(i);
                final int weight = ((Integer) weights
                        .elementAt(i)).intValue();
                child.bounds.x = offset;
                child.bounds.y = 0;
                // Integer division truncates, so sizes can fall short of the panel; weights 1, 1,
                // 1 in width 100 give 33 each, leaving 1 pixel at the end.
                child.bounds.width = weight
                        * bounds.width
                        / totalWeight;
                child.bounds.height = bounds.height;
                offset += child.bounds.width;
                if (child instanceof Entity) {
                    final Entity entity = (Entity) child;
                    // The host is passed before onShow so the child has it during its own layout.
                    entity.host = host;
                    entity.onShow();
                }
            }
        } else {
            int offset = 0;
            for (int i = 0; i < size; i++) {
                final Scene child = (Scene) children
                        .elementAt(i);
                final int weight = ((Integer) weights
                        .elementAt(i)).intValue();
                child.bounds.x = 0;
                child.bounds.y = offset;
                child.bounds.width = bounds.width;
                child.bounds.height = weight
                        * bounds.height
                        / totalWeight;
                offset += child.bounds.height;
                if (child instanceof Entity) {
                    final Entity entity = (Entity) child;
                    entity.host = host;
                    entity.onShow();
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // Child bounds are relative to the panel, so drawing is translated and the translation
        // reversed afterwards.
        g.translate(bounds.x,
                bounds.y);
        for (int i = 0, size = children.size(); i < size; i++) {
            final Scene child = (Scene) children.elementAt(i);
            child.paint(g);
        }
        g.translate(-bounds.x,
                -bounds.y);
    }

    public boolean handleKeys(int keys, int digit) {
        final int size = children.size();
        boolean result = false;
        // Every Entity child gets the keys even after one handled them; the result is true if any
        // did.
        for (int i = 0; i < size; i++) {
            final Scene child = (Scene) children.elementAt(i);
            if (child instanceof Entity) {
                result |= ((Entity) child).handleKeys(keys,
                        digit);
            }
        }
        return result;
    }
}
