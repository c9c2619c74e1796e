/*
 * Wraps one Scene as an item inside a parent Entity. update takes the content's size, paint draws
 * the content limited to the cell's area, and activate tells the parent's host about the cell and,
 * when a target was given, pushes that Entity as a new screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cell extends Scene {
    public Entity parent;
    public Scene content;
    public int flags = 0;
    public boolean hidden = false;
    public boolean selectable = false;
    public Entity target = null;
    public Rect savedBounds;
    public Rect clipRect = new Rect(0, 0, 0, 0);

    /**
     * A cell built this way has no target, so activate at most notifies the host, and only when
     * selectable is true.
     */
    public Cell(boolean selectable) {
        this.selectable = selectable;
    }

    public Cell(Entity target) {
        this.target = target;
        this.selectable = true;
    }

    /**
     * content must be set before this runs; it is updated first so its new size is the one copied.
     */
    public final void update() {
        this.content.update();
        super.bounds.width = this.content.bounds.width;
        super.bounds.height = this.content.bounds.height;
    }

    public final void paint(Graphics g) {
        // Paint the content clipped to this cell, then restore its own bounds.
        this.savedBounds = this.content.bounds;
        this.clipRect.x = super.bounds.x + this.content.bounds.x;
        this.clipRect.y = super.bounds.y + this.content.bounds.y;
        // Width is the smaller right edge minus the left; e.g. cell x 10 width 50, content x 0
        // width 80: right edges 90 and 60, so width 50.
        this.clipRect.width =
                (this.clipRect.x + this.content.bounds.width < super.bounds.x + super.bounds.width ?
                        this.clipRect.x + this.content.bounds.width :
                        super.bounds.x + super.bounds.width) - this.clipRect.x;
        this.clipRect.height =
                (this.clipRect.y + this.content.bounds.height < super.bounds.y + super.bounds.height ?
                        this.clipRect.y + this.content.bounds.height :
                        super.bounds.y + super.bounds.height) - this.clipRect.y;
        this.content.bounds = this.clipRect;
        this.content.paint(g);
        this.content.bounds = this.savedBounds;
    }

    public final void activate() {
        if (this.selectable) {
            // parent must be set, which FlowPanel.addChild does; with a target, the host must also
            // be a ScreenHost for the cast to succeed.
            this.parent.host.onActivate(this.parent, this);
            if (this.target != null) {
                ((ScreenHost) this.parent.host).pushScreen(this.target);
            }
        }
    }
}
