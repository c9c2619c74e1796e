package unnamed;

/**
 * The physical table PhysicsBody plays on. Board coordinates are screen pixels: the rows under the
 * score display are wall in the collision map.
 */
public final class Board {
    public static HeightMap collision;
    public static int width = 128;
    public static int height = 128;
    public static int viewWidth = 128;
    public static int viewHeight = 128;
    // the ball's place at the foot of the plunger lane
    public static int[] startPos = new int[] { 117, 119 };
    // {x1, y1, x2, y2, slant}: 0 is the plunger lane, the others the bumpers
    public static int[][] blockers = new int[][] {
            { 112, 96, 123, 127, 0 },
            { 27, 39, 45, 57, 0 },
            { 67, 39, 85, 57, 0 },
            { 47, 63, 65, 81, 0 } };
    /**
     * Set once, when the class loads: giving blockers a new array does not change this count.
     */
    public static int blockerCount = blockers.length;
    public static Flipper[] flippers;
    public static boolean ballLost = false;
    public static boolean visible = false;
    // the ball has left the plunger
    public static boolean launched = false;
    public static boolean heavyGravity = false;
    public static boolean sticky = false;

    public static final void load() {
        collision = new HeightMap();
        // The map is loaded at the board's 128 by 128 size.
        collision.loadResource("/table.map", 0xff0000, width, height);
        // Each load makes new flippers, so their state starts over with each table.
        flippers = new Flipper[] { new Flipper(30, 110, 20, false), new Flipper(81, 110, 20, true) };
    }

    public static final int frameParity() {
        // 0 and 1 by turns, from frame to frame.
        return GameScreen.frameCount & 1;
    }

    // the table takes nothing off: PhysicsBody.steer sets the bounce's velocity anew from the speed before it
    public static final void dampVelocity(int[] velocity, int impact) {
    }
}
