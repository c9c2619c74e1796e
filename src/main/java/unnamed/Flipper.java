package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A flipper: a bar turning about its pivot, drawn into Board.collision each frame over the map
 * that lay under its sweep, so that the ball meets it like any wall.
 */
public final class Flipper {
    // angles in 16.16 units of a 256th of a turn, as FixedMath.interpolate reads them
    private static final int SWEEP = 0x2aaaaa;
    // units swung a millisecond: the whole sweep in 60 ms
    private static final int SWING_SPEED = SWEEP / 60;
    public int pivotX;
    public int pivotY;
    public int length;
    public int angle;
    public int restAngle;
    public int upAngle;
    // the flipper turned up in the last step
    public boolean swinging = false;
    // a press that came and went between two frames still swings
    public boolean pressed = false;
    private HeightMap under = new HeightMap();
    private HeightMap shape = new HeightMap();
    private int boxX;
    private int boxY;

    public Flipper(int pivotX, int pivotY, int length, boolean right) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.length = length;
        restAngle = right ? 0x800000 - SWEEP / 2 : SWEEP / 2;
        upAngle = right ? restAngle + SWEEP : restAngle - SWEEP;
        angle = restAngle;
        boxX = pivotX - length - 2 > 0 ? pivotX - length - 2 : 0;
        boxY = pivotY - length - 2 > 0 ? pivotY - length - 2 : 0;
        int boxRight = pivotX + length + 2 < Board.width ? pivotX + length + 2 : Board.width - 1;
        int boxBottom = pivotY + length + 2 < Board.height ? pivotY + length + 2 : Board.height - 1;
        Rect box = new Rect(boxX, boxY, boxRight - boxX + 1, boxBottom - boxY + 1);
        under.setRegion(Board.collision.pixels, 0xff0000, Board.width, Board.height, box);
        shape.setRegion(Board.collision.pixels, 0xff0000, Board.width, Board.height, box);
        draw();
    }

    // turns towards up or rest for the given ms and draws the shape when it moved
    public final void update(boolean up, int millis) {
        int target = up || pressed ? upAngle : restAngle;
        pressed = false;
        int step = SWING_SPEED * millis;
        int previous = angle;
        if (angle < target)
            angle = angle + step < target ? angle + step : target;
        else
            angle = angle - step > target ? angle - step : target;
        swinging = upAngle > restAngle ? angle > previous : angle < previous;
        if (angle != previous)
            draw();
    }

    private final void draw() {
        System.arraycopy(under.pixels, 0, shape.pixels, 0, under.pixels.length);
        int cos = FixedMath.interpolate(angle + 0x400000);
        int sin = FixedMath.interpolate(angle);
        for (int t = 0; t <= length; t++) {
            int x = pivotX + (t * cos >> 16) - boxX;
            int y = pivotY + (t * sin >> 16) - boxY;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    if (x + dx >= 0 && x + dx < shape.width && y + dy >= 0 && y + dy < shape.height)
                        shape.pixels[x + dx + (y + dy) * shape.width] = (byte) 255;
        }
        Board.collision.blit(shape, boxX, boxY);
    }

    // a flipper swinging up throws the ball that touches it off along the escape direction
    public final boolean collideWith(PhysicsBody ball, int[] escapeDir) {
        if (!swinging || escapeDir[1] >= 0)
            return false;
        int cos = FixedMath.interpolate(angle + 0x400000);
        int sin = FixedMath.interpolate(angle);
        int dx = ball.position[0] - (pivotX << 16);
        int dy = ball.position[1] - (pivotY << 16);
        int along = (int) (((long) dx * cos + (long) dy * sin) >> 16);
        along = along < 0 ? 0 : along > length << 16 ? length << 16 : along;
        int offX = dx - (int) ((long) along * cos >> 16);
        int offY = dy - (int) ((long) along * sin >> 16);
        if ((long) offX * offX + (long) offY * offY > (long) (7 << 16) * (7 << 16))
            return false;
        int speed = (150 << 16) + (int) ((long) (200 << 16) * along / (length << 16));
        ball.velocity[0] = 0;
        ball.velocity[1] = 0;
        ball.addVelocity(new int[] { (int) ((long) escapeDir[0] * speed >> 16), (int) ((long) escapeDir[1] * speed >> 16) });
        VectorMath.normalize(ball.heading, ball.velocity);
        return true;
    }

    public final void paint(Graphics g) {
        int tipX = pivotX + (length * FixedMath.interpolate(angle + 0x400000) >> 16);
        int tipY = pivotY + (length * FixedMath.interpolate(angle) >> 16);
        g.setColor(0xffffff);
        for (int d = -1; d <= 1; d++)
            g.drawLine(pivotX, pivotY + d, tipX, tipY + d);
    }
}
