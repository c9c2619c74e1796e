package unnamed;

import javax.microedition.lcdui.Graphics;


public abstract class Entity extends Scene
{

    public Entity()
    {
    }

    public abstract void tick();

    public abstract boolean hitTest(int i, int j);

    public abstract void reset();

    public abstract void paint(Graphics g);

    public LayoutListener host;
}
