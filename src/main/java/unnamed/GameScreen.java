/*
 * Runs every screen on one shared full-screen canvas, created by the first screen constructed,
 * whose paint, key and visibility callbacks forward to whichever screen is current. Most state is
 * static and shared by all screens: a key bitmask, the last digit pressed, frame and visibility
 * counters and a 16.16 fixed-point scale. Switching screens resumes the new one and pauses the
 * old, each clearing the key state, while the per-instance active flag gates painting and input.
 */
package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base for full-screen game screens. All screens share one canvas, which forwards
 * painting and key events to the current screen.
 */
public abstract class GameScreen {

    /**
     * Set by resume and cleared after each painted frame.
     */
    public static boolean needsRedraw = true;
    public static Image sharedImage;
    public static GameScreen currentScreen;

    public static int visibleCount = 0;
    public boolean active = false;
    public static int keyState = 0;
    public static int lastDigit = -1;
    public static int frameCount = 0;

    public static Rect viewport = new Rect(0, 0, 128, 128);
    public static int screenWidth = 128;
    public static int screenHeight = 128;
    public static int fixedScale = 65536;

    public static int tick;

    public static GameCanvas canvas = null;

    /**
     * The new screen is resumed before the old one is paused; both clear the shared key state, and
     * needsRedraw stays set from resume.
     */
    public static final void setCurrentScreen(GameScreen s) {
        s.resume();
        if (currentScreen != null) {
            currentScreen.pause();
        }
        currentScreen = s;
    }

    public final void repaint() {
        if (canvas != null)
            canvas.repaint();
    }

    public final int gameAction(int keyCode) {
        return canvas.getGameAction(keyCode);
    }

    public GameScreen(boolean flag) {
        if (canvas == null) {
            // Only the first screen creates the canvas and makes it current; later screens reuse
            // it.
            canvas = new GameCanvas(false) {
                { setFullScreenMode(true); GameScreen.screenWidth = 128; GameScreen.screenHeight = 128; }

                public final void paint(Graphics g) { if (currentScreen != null) currentScreen.paintFrame(g); }
                public final void keyPressed(int k) { if (currentScreen != null) currentScreen.onKeyPressed(k); }
                public final void keyReleased(int k) { if (currentScreen != null) currentScreen.onKeyReleased(k); }
                // Hiding or showing the canvas pauses or resumes the current screen, so keys held
                // across the change are dropped.
                public final void hideNotify() { visibleCount--; if (currentScreen != null) currentScreen.pause(); super.hideNotify(); }
                public final void showNotify() { visibleCount++; if (currentScreen != null) currentScreen.resume(); super.showNotify(); }
            };
            Application.display.setCurrent(canvas);
        }
        // tick restarts at 0 each time any screen is constructed.
        tick = 0;
    }

    public abstract void render(Graphics g);

    /**
     * Blocks the calling thread, polling every 50 ms, until another thread sets active.
     */
    public final void waitForActive() {
        while (!active) {
            try { Thread.sleep(50); } catch (Exception e) {}
        }
    }

    // 16.16 fixed-point ratio of the screen height to the given height
    public static final void setScale(int width, int height) {
        // Equals screenHeight * 65536 / height: with screenHeight 128 and height 256 the result is
        // 32768, that is 0.5.
        fixedScale = (int) (((long) (screenHeight < 0 ? -(-screenHeight << 16) : screenHeight << 16) << 16)
                / (height < 0 ? -(-height << 16) : height << 16));
    }

    public static final int scaleToScreen(int value) {
        int scale = fixedScale;
        int fixed = value < 0 ? -(-value << 16) : value << 16;
        int product;
        // Multiplies magnitudes when the signs differ and negates afterwards, so the shifts
        // truncate toward zero: with scale 32768, 10 maps to 5 and -3 maps to -1 rather than -2.
        if (((scale ^ fixed) & 0x80000000) != 0)
            product = -(int) ((long) -scale * fixed >> 16);
        else
            product = (int) ((long) scale * fixed >> 16);
        return product < 0 ? -(-product >> 16) : product >> 16;
    }

    public void paintFrame(Graphics g) {
        // An inactive screen draws nothing and leaves needsRedraw set.
        if (!active) return;
        frameCount++;
        render(g);
        needsRedraw = false;
    }

    public void onKeyPressed(int k) {
        if (!active) return;
        // lastDigit holds 0 to 9 for key codes '0' to '9' and -1 for any other key.
        lastDigit = -1;
        if (k >= '0' && k <= '9') {
            lastDigit = k - '0';
        }
        // getGameAction throws IllegalArgumentException for a code that is not a valid key; the
        // catch swallows it and the digit-key switch is then skipped too.
        try {
            // Directions and fire set bits 1, 2, 4, 8 and 0x10; number keys 2, 4, 6, 8 and 5 set
            // the same bits, while 1, 3, 7 and 9 have their own bits 0x20 to 0x100.
            switch (gameAction(k)) {
                case Canvas.UP: keyState |= 1; break;
                case Canvas.LEFT: keyState |= 2; break;
                case Canvas.RIGHT: keyState |= 4; break;
                case Canvas.DOWN: keyState |= 8; break;
                case Canvas.FIRE: keyState |= 0x10; break;
            }
            switch (k) {
                case Canvas.KEY_NUM1: keyState |= 0x20; break;
                case Canvas.KEY_NUM2: keyState |= 1; break;
                case Canvas.KEY_NUM3: keyState |= 0x40; break;
                case Canvas.KEY_NUM4: keyState |= 2; break;
                case Canvas.KEY_NUM5: keyState |= 0x10; break;
                case Canvas.KEY_NUM6: keyState |= 4; break;
                case Canvas.KEY_NUM7: keyState |= 0x80; break;
                case Canvas.KEY_NUM8: keyState |= 8; break;
                case Canvas.KEY_NUM9: keyState |= 0x100; break;
            }
        } catch (Exception e) {}
    }

    public void onKeyReleased(int k) {
        if (!active) return;
        // Releasing raw codes -6, -7 or -11 clears bits 0x200 and 0x400.
        if (k == -6) keyState &= ~0x200;
        if (k == -7 || k == -11) keyState &= ~0x400;
        try {
            switch (gameAction(k)) {
                case Canvas.UP: keyState &= ~1; break;
                case Canvas.LEFT: keyState &= ~2; break;
                case Canvas.RIGHT: keyState &= ~4; break;
                case Canvas.DOWN: keyState &= ~8; break;
                case Canvas.FIRE: keyState &= ~0x10; break;
            }
            switch (k) {
                case Canvas.KEY_NUM1: keyState &= ~0x20; break;
                case Canvas.KEY_NUM2: keyState &= ~1; break;
                case Canvas.KEY_NUM3: keyState &= ~0x40; break;
                case Canvas.KEY_NUM4: keyState &= ~2; break;
                case Canvas.KEY_NUM5: keyState &= ~0x10; break;
                case Canvas.KEY_NUM6: keyState &= ~4; break;
                case Canvas.KEY_NUM7: keyState &= ~0x80; break;
                case Canvas.KEY_NUM8: keyState &= ~8; break;
                case Canvas.KEY_NUM9: keyState &= ~0x100; break;
            }
        } catch (Exception e) {}
    }

    public final void pause() {
        reset();
    }

    public final void resume() {
        reset();
        needsRedraw = true;
    }

    /**
     * Clears all held-key bits and the last digit for every screen at once, since both are static.
     */
    public final void reset() {
        keyState = 0;
        lastDigit = -1;
    }

}
