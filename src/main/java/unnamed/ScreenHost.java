package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScreenHost extends GameScreen implements LayoutListener {
    public Vector screenStack;
    public Entity currentScreen2;
    public Image background;
    public int backgroundColor;
    public int keyFlags;
    public int bottomMargin;

    public ScreenHost() {
        super(false);

        background = null;
        backgroundColor = 0xffffffff;

        keyFlags = 0;
        bottomMargin = 16;

        screenStack = new Vector();
    }

    public final void loadBackground(String s) {
        background = Animation.loadImage(s);
        super.active = true;

        if (background != null)
            repaint2();
    }

    public boolean popScreen() {
        GameScreen.keyState = 0;

        if (currentScreen2 != null) {
            currentScreen2.reset();

            currentScreen2.sprite = null;
            screenStack.removeElement(currentScreen2);

            if (screenStack.size() > 0) {
                currentScreen2 = (Entity) screenStack.elementAt(screenStack.size() - 1);
                currentScreen2.tick();
            } else
                currentScreen2 = null;

            repaint2();
        }

        if (currentScreen2 != null)
            return true;

        return false;
    }

    public void pushScreen(Entity entity) {
        GameScreen.keyState = 0;

        if (currentScreen2 != null)
            currentScreen2.reset();

        currentScreen2 = entity;
        currentScreen2.sprite = this;

        currentScreen2.bounds.x = 0;
        currentScreen2.bounds.y = 0;

        currentScreen2.bounds.width = GameScreen.screenWidth;
        currentScreen2.bounds.height = GameScreen.screenHeight - bottomMargin;

        currentScreen2.tick();

        screenStack.addElement(entity);
        repaint2();
    }

    public abstract void onAttach(Entity entity, Cell cell);

    public final void render(Graphics g) {
        if (currentScreen2 == null) {
            g.setColor(backgroundColor);

            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }

        if (currentScreen2 != null) {
            currentScreen2.paint(g);

            return;
        }

        if (background != null)
            g.drawImage(background, (GameScreen.screenWidth - background.getWidth()) / 2,
                    (GameScreen.screenHeight - background.getHeight()) / 2, 20);
    }

    public void onKeyPressed(int keyCode) {
        if ((keyFlags & 1) != 0 && (keyCode == -7 || keyCode == -11)) {
            popScreen();
            return;
        }

        if ((keyFlags & 2) != 0 && keyCode == -6) {
            if (currentScreen2 != null) {
                GameScreen.keyState = 512;

                if (currentScreen2.hitTest(GameScreen.keyState, 0))
                    repaint2();
            }

            return;
        }

        if ((keyFlags & 4) != 0) {
            if (keyCode == -6)
                GameScreen.keyState |= 0x200;

            if (keyCode == -7 || keyCode == -11)
                GameScreen.keyState |= 0x400;
        }

        super.onKeyPressed(keyCode);

        if (currentScreen2 != null && currentScreen2.hitTest(GameScreen.keyState, GameScreen.lastDigit))
            repaint2();
    }
}
