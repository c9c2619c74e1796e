package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteItem
        extends Scene {

    public int frameIndex = 0;
    public SpriteSheet spriteSet;

    public SpriteItem(SpriteSheet spriteSet, int frameIndex) {
        this.spriteSet = spriteSet;
        this.frameIndex = frameIndex;
        bounds.width = this.spriteSet.region[frameIndex].width;
        bounds.height = this.spriteSet.region[frameIndex].height;
    }

    public final void paint(Graphics g) {
        spriteSet.drawFrame(g, frameIndex, bounds.x, bounds.y);
    }

}
