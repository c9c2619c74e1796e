/*
 * Text label whose bounds take their size from the font's spaced measurement and which draws at
 * its own position with that spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label extends Scene {
    public BitmapFont font;
    public String text;
    public int spacing;

    public Label(BitmapFont font, String text) {
        this(font, text, 0);
    }

    public Label(BitmapFont font, String text, int spacing) {
        this.font = font;
        this.spacing = spacing;
        setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        // The text is measured again on every change, so layout sees the new size while the
        // position is kept.
        Rect size = font.measureSpaced(text, spacing);
        bounds.width = size.width;
        bounds.height = size.height;
    }

    public final void paint(Graphics g) {
        font.drawSpacedText(g, text, bounds.x, bounds.y, bounds, spacing);
    }
}
