/*
 * Hosts a stack of Entity screens and shows only the top one, filling the whole width and all the
 * height except bottomMargin. pushScreen hides the old top, sizes the new one and shows it.
 * popScreen does the opposite and returns whether a screen is still open. Key presses are turned
 * into keyState bits according to keyFlags and passed to the top screen, which triggers a repaint
 * when it reports a change. With no screen open, the background colour and an optional centred
 * image are drawn instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScreenHost extends GameScreen implements LayoutListener {
    public Vector screenStack;
    public Entity topScreen;
    public Image background;
    public int backgroundColor;
    /**
     * Bit 1 makes keys -7 and -11 close the top screen. Bit 2 sends key -6 straight to the top
     * screen as 0x200. Bit 4 maps -6 to 0x200 and -7 or -11 to 0x400 before normal key handling.
     */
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
            repaint();
    }

    public boolean popScreen() {
        // Clears keyState so that a key held during the change does not reach the newly shown
        // screen.
        GameScreen.keyState = 0;

        if (topScreen != null) {
            topScreen.onHide();

            topScreen.host = null;
            screenStack.removeElement(topScreen);

            if (screenStack.size() > 0) {
                topScreen = (Entity) screenStack.elementAt(screenStack.size() - 1);
                topScreen.onShow();
            } else
                topScreen = null;

            repaint();
        }

        if (topScreen != null)
            return true;

        return false;
    }

    public void pushScreen(Entity entity) {
        GameScreen.keyState = 0;

        if (topScreen != null)
            topScreen.onHide();

        topScreen = entity;
        topScreen.host = this;

        // The bounds are set before onShow, because screens such as ItemListScreen lay out their
        // items from them there.
        topScreen.bounds.x = 0;
        topScreen.bounds.y = 0;

        topScreen.bounds.width = GameScreen.screenWidth;
        topScreen.bounds.height = GameScreen.screenHeight - bottomMargin;

        topScreen.onShow();

        screenStack.addElement(entity);
        repaint();
    }

    public abstract void onActivate(Entity entity, Cell cell);

    public final void render(Graphics g) {
        if (topScreen == null) {
            g.setColor(backgroundColor);

            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }

        if (topScreen != null) {
            topScreen.paint(g);

            return;
        }

        if (background != null)
            g.drawImage(background, (GameScreen.screenWidth - background.getWidth()) / 2,
                    (GameScreen.screenHeight - background.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    public void onKeyPressed(int keyCode) {
        if ((keyFlags & 1) != 0 && (keyCode == -7 || keyCode == -11)) {
            popScreen();
            return;
        }

        if ((keyFlags & 2) != 0 && keyCode == -6) {
            if (topScreen != null) {
                // Replaces keyState completely and skips the base key handling, so only the
                // activate bit reaches the screen.
                GameScreen.keyState = 512;

                if (topScreen.handleKeys(GameScreen.keyState, 0))
                    repaint();
            }

            return;
        }

        if ((keyFlags & 4) != 0) {
            if (keyCode == -6)
                GameScreen.keyState |= 0x200;

            if (keyCode == -7 || keyCode == -11)
                GameScreen.keyState |= 0x400;
        }

        // The base handler updates keyState and lastDigit, which are then passed to the top
        // screen.
        super.onKeyPressed(keyCode);

        if (topScreen != null && topScreen.handleKeys(GameScreen.keyState, GameScreen.lastDigit))
            repaint();
    }
}
