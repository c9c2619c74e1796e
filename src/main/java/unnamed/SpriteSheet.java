/*
 * Draws frames cut from images, culled against GameScreen.viewport and the screen size. frames and
 * regions are parallel arrays indexed by frame number; a region gives the source rectangle and the
 * drawn size. Static flags shared by every sheet steer drawing: flipped swaps the axes, forceDraw
 * skips culling in drawFrame, dirty forces cached draws, and clipDirty makes the next draw that
 * paints reset the clip to twice the screen size. Each draw method catches exceptions and returns,
 * so a bad frame index or missing region draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
    /**
     * Null entries are skipped by every frame-drawing method.
     */
    public Image[] frames;
    /**
     * Source rectangle of each frame in its image; width and height also drive culling and
     * clipping.
     */
    public Rect[] regions;
    public String[] keys;
    public String[] labels;
    public int offsetX;
    public int offsetY;
    /**
     * When true, drawFrame draws the entire image instead of its region.
     */
    public boolean wholeImage;
    public static boolean forceDraw = false;
    public static boolean dirty = false;
    public static boolean flipped = false;
    /**
     * Shared by all sheets and calls, so its contents are only meaningful during one call.
     */
    private static int[] clipScratch = new int[4];
    /**
     * When true, the next draw that paints widens the clip first and clears the flag.
     */
    public static boolean clipDirty = false;

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        try {
            if (this.frames[frame] == null) {
                return;
            }

            // Swaps the axes: x becomes y and y becomes old x plus the frame width, e.g. (10, 30)
            // with width 8 becomes (30, 18).
            if (flipped) {
                int oldX = x;
                x = y;
                y = oldX + this.regions[frame].width;
            }

            // Culled unless some part of the frame lies in the screen-sized window starting at
            // viewport.x, viewport.y.
            if (forceDraw || x + this.regions[frame].width > GameScreen.viewport.x
                    && x - GameScreen.viewport.x < GameScreen.screenWidth
                    && y + this.regions[frame].height > GameScreen.viewport.y
                    && y - GameScreen.viewport.y < GameScreen.screenHeight) {
                if (this.wholeImage) {
                    if (clipDirty) {
                        g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                        clipDirty = false;
                    }
                    g.drawImage(this.frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (clipDirty) {
                        g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                        clipDirty = false;
                    }

                    g.drawRegion(this.frames[frame],
                            this.regions[frame].x,
                            this.regions[frame].y,
                            this.regions[frame].width,
                            this.regions[frame].height,
                            Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the part of a frame inside both clip (x, y, width, height) and the viewport; flipped
     * is not applied here.
     */
    public final void drawClipped(Graphics g, int frame, int x, int y, int[] clip) {
        try {
            if (this.frames[frame] == null) {
                return;
            }

            // Slots 0 and 1 hold left and top; 2 and 3 hold right and bottom until the viewport
            // step turns them into width and height.
            clipScratch[0] = x > clip[0] ? x : clip[0];
            clipScratch[1] = y > clip[1] ? y : clip[1];
            clipScratch[2] = x + this.regions[frame].width < clip[0] + clip[2] ?
                    x + this.regions[frame].width : clip[0] + clip[2];
            clipScratch[3] = y + this.regions[frame].height < clip[1] + clip[3] ?
                    y + this.regions[frame].height : clip[1] + clip[3];
            clipScratch[0] = clipScratch[0] > GameScreen.viewport.x ? clipScratch[0] : GameScreen.viewport.x;
            clipScratch[1] = clipScratch[1] > GameScreen.viewport.y ? clipScratch[1] : GameScreen.viewport.y;
            clipScratch[2] = (clipScratch[2] < GameScreen.viewport.x + GameScreen.viewport.width ?
                    clipScratch[2] : GameScreen.viewport.x + GameScreen.viewport.width) - clipScratch[0];
            clipScratch[3] = (clipScratch[3] < GameScreen.viewport.y + GameScreen.viewport.height ?
                    clipScratch[3] : GameScreen.viewport.y + GameScreen.viewport.height) - clipScratch[1];

            if (clipScratch[2] > 0 && clipScratch[3] > 0) {
                if (clipDirty) {
                    g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                    clipDirty = false;
                }

                // The source is offset by how far the left and top edges were cut, so visible
                // pixels stay in place; e.g. x 5, width 20, clip starting at 10 gives source
                // offset 5 and width 15.
                g.drawRegion(this.frames[frame],
                        this.regions[frame].x + (clipScratch[0] - x),
                        this.regions[frame].y + (clipScratch[1] - y),
                        clipScratch[2], clipScratch[3],
                        Sprite.TRANS_NONE, clipScratch[0], clipScratch[1], Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Like drawClipped, but applies flipped, clips to the viewport first and to clip only when it
     * is non-null, and skips drawing when the result matches cache. cache needs five ints: the
     * last visible x, y, width, height and frame.
     */
    public final void drawClippedCached(Graphics g, int frame, int x, int y, int[] cache, int[] clip) {
        try {
            if (this.frames[frame] == null) {
                return;
            }

            if (flipped) {
                int oldX = x;
                x = y;
                y = oldX + this.regions[frame].width;
            }

            clipScratch[0] = x > GameScreen.viewport.x ? x : GameScreen.viewport.x;
            clipScratch[1] = y > GameScreen.viewport.y ? y : GameScreen.viewport.y;
            clipScratch[2] = x + this.regions[frame].width < GameScreen.viewport.x + GameScreen.viewport.width ?
                    x + this.regions[frame].width : GameScreen.viewport.x + GameScreen.viewport.width;
            clipScratch[3] = y + this.regions[frame].height < GameScreen.viewport.y + GameScreen.viewport.height ?
                    y + this.regions[frame].height : GameScreen.viewport.y + GameScreen.viewport.height;

            if (clip != null) {
                clipScratch[0] = clipScratch[0] > clip[0] ? clipScratch[0] : clip[0];
                clipScratch[1] = clipScratch[1] > clip[1] ? clipScratch[1] : clip[1];
                clipScratch[2] = clipScratch[2] < clip[0] + clip[2] ? clipScratch[2] : clip[0] + clip[2];
                clipScratch[3] = clipScratch[3] < clip[1] + clip[3] ? clipScratch[3] : clip[1] + clip[3];
            }

            // Turns right and bottom into width and height.
            clipScratch[2] -= clipScratch[0];
            clipScratch[3] -= clipScratch[1];

            // Redraw only when the visible area or the frame changed since the last call.
            if (dirty
                    || clipScratch[0] != cache[0]
                    || clipScratch[1] != cache[1]
                    || clipScratch[2] != cache[2]
                    || clipScratch[3] != cache[3]
                    || frame != cache[4]) {

                if (clipScratch[2] > 0 && clipScratch[3] > 0) {
                    if (clipDirty) {
                        g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                        clipDirty = false;
                    }

                    g.drawRegion(this.frames[frame],
                            this.regions[frame].x + (clipScratch[0] - x),
                            this.regions[frame].y + (clipScratch[1] - y),
                            clipScratch[2], clipScratch[3],
                            Sprite.TRANS_NONE, clipScratch[0], clipScratch[1], Graphics.TOP | Graphics.LEFT);
                }

                // Stored even when nothing was drawn, so an off-screen frame is not tried again
                // until its area or frame changes.
                cache[0] = clipScratch[0];
                cache[1] = clipScratch[1];
                cache[2] = clipScratch[2];
                cache[3] = clipScratch[3];
                cache[4] = frame;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the part of image under rect (x, y, width, height), clipped to the viewport, at the
     * same spot it has in the image, then marks rect[4] as -1 so further calls draw nothing until
     * it is reset.
     */
    public final void drawImageOnce(Graphics g, Image image, int x, int y, int[] rect) {
        try {
            if (image == null) {
                return;
            }

            clipScratch[0] = rect[0] > GameScreen.viewport.x ? rect[0] : GameScreen.viewport.x;
            clipScratch[1] = rect[1] > GameScreen.viewport.y ? rect[1] : GameScreen.viewport.y;
            clipScratch[2] = (rect[2] + rect[0] < GameScreen.viewport.x + GameScreen.viewport.width ?
                    rect[2] + rect[0] : GameScreen.viewport.x + GameScreen.viewport.width) - clipScratch[0];
            clipScratch[3] = (rect[3] + rect[1] < GameScreen.viewport.y + GameScreen.viewport.height ?
                    rect[3] + rect[1] : GameScreen.viewport.y + GameScreen.viewport.height) - clipScratch[1];

            // The mark is set only after a real draw, so a call while the area is off-screen
            // leaves the draw pending.
            if (clipScratch[2] > 0 && clipScratch[3] > 0 && rect[4] != -1) {
                if (clipDirty) {
                    g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                    clipDirty = false;
                }
                g.drawRegion(image, clipScratch[0], clipScratch[1],
                        clipScratch[2], clipScratch[3], Sprite.TRANS_NONE, clipScratch[0], clipScratch[1], Graphics.TOP | Graphics.LEFT);
                rect[4] = -1;
            }
        } catch (Exception e) {
            return;
        }
    }
}
