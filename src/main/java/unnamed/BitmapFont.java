/*
 * Builds a character-to-frame lookup from a sprite layer whose frame labels begin with a
 * three-digit decimal character code, then measures and draws strings from those frames. The
 * constructor fills a table indexed by code minus the lowest code, and glyphIndex reads it. The
 * measure and draw methods walk each string through glyphIndex, moving a pen by glyph width,
 * padding and letterSpacing. The four-entry clip buffer is static, so every font overwrites it on
 * each draw call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * A bitmap font class that builds its maps from animation frame labels, and draw glyphs
 * from frames.
 */
public final class BitmapFont {

    /**
     * Holds one char per frame in frame order, so the char at position i belongs to frame i.
     */
    private String glyphChars;
    public SpriteSheet glyphSet;
    private short[] charIndex;
    private short maxChar = 0;
    private short minChar = 255;
    private int maxHeight = 0;
    public int letterSpacing = 1;
    public int spaceWidth = 4;
    public int maxGlyphWidth = 0;
    public int padTop = 0;
    public int padBottom = 0;
    public int padLeft = 0;
    public int padRight = 0;
    public String layerName;
    private static int[] clipBuffer = new int[4];

    public BitmapFont(Animation anim, String name) {
        // A null animation or a missing layer returns before any lookup table is built.
        if (anim == null) return;
        layerName = name;
        glyphSet = anim.getSprite(layerName);
        if (glyphSet == null) return;
        glyphChars = "";
        for (short i = 0; i < glyphSet.labels.length; ++i) {
            // A label such as "065..." parses to code 65; a label shorter than three characters or
            // not starting with digits makes substring or parseInt throw.
            String sub = glyphSet.labels[i].substring(0, 3);
            int code = Integer.parseInt(sub);
            maxGlyphWidth = glyphSet.regions[i].width > maxGlyphWidth ? glyphSet.regions[i].width : maxGlyphWidth;
            glyphChars += (char) code;
        }
        for (short i = 0; i < glyphChars.length(); ++i) {
            if (glyphChars.charAt(i) > maxChar) {
                maxChar = (short) glyphChars.charAt(i);
            }
            if (glyphChars.charAt(i) < minChar) {
                minChar = (short) glyphChars.charAt(i);
            }
        }
        // For codes 48 to 57 the table has 10 entries, and unused slots stay -1 so glyphIndex
        // reports them as missing.
        charIndex = new short[(maxChar - minChar) + 1];
        for (short i = 0; i < (maxChar - minChar) + 1; ++i) {
            charIndex[i] = -1;
        }
        for (short i = 0; i < glyphChars.length(); ++i) {
            int index = (short) glyphChars.charAt(i) - minChar;
            // When two frames carry the same code, the later frame wins.
            charIndex[index] = i;
            maxHeight = glyphSet.regions[i].height > maxHeight ? glyphSet.regions[i].height : maxHeight;
        }
    }

    public final int getHeight() {
        return maxHeight + padTop + padBottom;
    }

    public final short glyphIndex(char ch) {
        // Codes outside the minimum-to-maximum range return -1 without reading the table; with
        // codes 48 to 57, 'A' gives offset 17 and is rejected.
        int chIndex = (short) ch - minChar;
        if (chIndex < 0 || chIndex > (maxChar - minChar)) return -1;
        return charIndex[chIndex];
    }

    public final Rect measureText(String text) {
        int x = 0, y = 0;
        int sLength = text.length();
        // letterSpacing goes only between characters, so "AB" with widths 5 and 6, no padding and
        // spacing 1 measures 12; unknown characters add only that spacing.
        for (int i = 0; i < sLength; ++i) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                x += spaceWidth;
            } else {
                short glyphIndex = glyphIndex(ch);
                if (glyphIndex != -1) {
                    x += glyphSet.regions[glyphIndex].width + (padLeft + padRight);
                    // A string of only spaces or unknown characters has height 0.
                    y = Math.max(y, glyphSet.regions[glyphIndex].height + (padTop + padBottom));
                }
            }
            if (i < sLength - 1)
                x += letterSpacing;
        }
        return new Rect(0, 0, x, y);
    }

    public final Rect measureSpaced(String text, int spacing) {
        if (spacing == 0)
            return measureText(text);
        // Treats every character as a cell of spacing pixels: three characters at spacing 8 with
        // letterSpacing 1 give 8*3+1*2 = 26, at full font height.
        return new Rect(0, 0, spacing * text.length() + letterSpacing * (text.length() - 1), getHeight());
    }

    public final void drawText(Graphics g, String text, int x, int y, Rect clip) {
        clipBuffer[0] = clip.x; clipBuffer[1] = clip.y; clipBuffer[2] = clip.width; clipBuffer[3] = clip.height;
        int sLength = text.length();
        int lx = x;
        for (int i = 0; i < sLength; ++i) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                lx += spaceWidth;
            } else {
                short glyph = glyphIndex(ch);
                if (glyph != -1) {
                    glyphSet.drawClipped(g, glyph, lx + padLeft, y + padTop, clipBuffer);
                    lx += glyphSet.regions[glyph].width + (padLeft + padRight);
                }
            }
            lx += letterSpacing;
        }
    }

    public final void drawSpacedText(Graphics g, String text, int x, int y, Rect clip, int spacing) {
        if (spacing == 0) {
            drawText(g, text, x, y, clip);
            return;
        }
        clipBuffer[0] = clip.x; clipBuffer[1] = clip.y; clipBuffer[2] = clip.width; clipBuffer[3] = clip.height;
        int sLength = text.length();
        int lx = x;
        for (int i = 0; i < sLength; ++i) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                lx += spacing;
            } else {
                short glyph = glyphIndex(ch);
                if (glyph != -1) {
                    // Centres a narrower glyph in its cell: spacing 9 and width 5 give an inset of
                    // 2, while wider glyphs start at the cell edge.
                    int inset = spacing > glyphSet.regions[glyph].width ? (spacing - glyphSet.regions[glyph].width) >> 1 : 0;
                    glyphSet.drawClipped(g, glyph, lx + padLeft + inset, y + padTop, clipBuffer);
                    // Spaces advance by the cell alone, while glyphs also add horizontal padding.
                    lx += spacing + (padLeft + padRight);
                }
            }
            lx += letterSpacing;
        }
    }

}
