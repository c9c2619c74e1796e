/*
 * Draws a scroll bar over its whole bounds: a dark track, and a highlighted thumb whose length and
 * place show which part of the content is in view. It takes no keys; its owner sets the lengths
 * and the offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A 4-pixel scroll bar: the track, and a thumb for the part of the content in view.
 */
public final class Scroller extends Entity {
    public int orientation;
    public int viewLength;
    public int contentLength;
    public int offset;

    public Scroller(int orientation) {
        this.orientation = orientation;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void onShow() {
    }

    public final boolean handleKeys(int keys, int digit) {
        return false;
    }

    public final void onHide() {
    }

    public final void paint(Graphics g) {
        g.setColor(0x303030);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        int length = bounds.height;
        int position = 0;
        // Content that fits keeps the thumb at full height and skips the division by zero. For
        // example, a height of 100, a view of 50 and content of 200 give a thumb 25 long, and an
        // offset of 75 out of 150 puts it at 37.
        if (contentLength > viewLength) {
            length = bounds.height * viewLength / contentLength;
            position = (bounds.height - length) * offset / (contentLength - viewLength);
        }
        g.setColor(MainMenuScreen.highlightColor);
        g.fillRect(bounds.x, bounds.y + position, bounds.width, length);
    }
}
