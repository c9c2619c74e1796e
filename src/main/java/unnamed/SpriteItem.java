/*
 * A scene node that draws one frame of a sprite sheet at its bounds position, sizing the bounds
 * from the frame given at construction; setPosition changes frame and position but keeps that
 * size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteItem
        extends Scene {

    public int frameIndex = 0;
    public SpriteSheet spriteSet;

    public SpriteItem(SpriteSheet spriteSet, int frameIndex) {
        this.spriteSet = spriteSet;
        this.frameIndex = frameIndex;
        bounds.width = this.spriteSet.regions[frameIndex].width;
        bounds.height = this.spriteSet.regions[frameIndex].height;
    }

    public final void setPosition(int frameIndex, int x, int y) {
        this.frameIndex = frameIndex;
        bounds.x = x;
        bounds.y = y;
    }

    public final void paint(Graphics g) {
        spriteSet.drawFrame(g, frameIndex, bounds.x, bounds.y);
    }

}
