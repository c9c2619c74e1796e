/*
 * Abstract screen element built on Scene: subclasses supply show, hide, key-handling and paint
 * hooks, and a host listener is held publicly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;


public abstract class Entity extends Scene
{

    public Entity()
    {
    }

    public abstract void onShow();

    public abstract boolean handleKeys(int keys, int digit);

    public abstract void onHide();

    public abstract void paint(Graphics g);

    public LayoutListener host;
}
