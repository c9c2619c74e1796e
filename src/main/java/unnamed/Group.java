/*
 * Positions child scenes by a stored centre along one axis, centres them across the group on the
 * other axis, then paints them in insertion order. layoutChildren reads the group's and children's
 * sizes, so it must run after those are set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Children placed along one axis by where their centres go; bit 1 of the orientation set: horizontal.
 */
public final class Group extends Scene {
    private int orientation;
    private Vector children = new Vector();
    private Vector centres = new Vector();

    public Group(int orientation) {
        this.orientation = orientation;
    }

    public final void addChild(Scene child, int centre) {
        children.addElement(child);
        centres.addElement(new Integer(centre));
    }

    public final void layoutChildren() {
        for (int i = 0; i < children.size(); i++) {
            Scene child = (Scene) children.elementAt(i);
            int centre = ((Integer) centres.elementAt(i)).intValue();
            // For example, horizontal with centre 60 and child width 20 gives x 50.
            if ((orientation & 1) != 0) {
                child.bounds.x = centre - child.bounds.width / 2;
                child.bounds.y = (bounds.height - child.bounds.height) / 2;
            } else {
                child.bounds.x = (bounds.width - child.bounds.width) / 2;
                child.bounds.y = centre - child.bounds.height / 2;
            }
        }
    }

    public final void paint(Graphics g) {
        // Child bounds are relative to the group, so the origin shifts before painting and shifts
        // back afterwards.
        g.translate(bounds.x, bounds.y);
        for (int i = 0; i < children.size(); i++)
            ((Scene) children.elementAt(i)).paint(g);
        g.translate(-bounds.x, -bounds.y);
    }
}
