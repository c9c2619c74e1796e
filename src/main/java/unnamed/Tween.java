package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

/**
 * Moves a cell by (dx, dy) over duration ms after delay ms, then takes itself out of the menu's list.
 */
public final class Tween {
    private int delay;
    private int duration;
    private Cell cell;
    private int dx;
    private int dy;
    private int elapsed = 0;
    private int movedX = 0;
    private int movedY = 0;

    public Tween(int delay, int duration, Cell cell, int type, int dx, int dy) {
        this.delay = delay;
        this.duration = duration;
        this.cell = cell;
        this.dx = dx;
        this.dy = dy;
    }

    public final void update() {
        elapsed += Pinball.frameMillis;
        if (elapsed < delay)
            return;
        int time = elapsed - delay < duration ? elapsed - delay : duration;
        int x = duration > 0 ? dx * time / duration : dx;
        int y = duration > 0 ? dy * time / duration : dy;
        cell.bounds.x += x - movedX;
        cell.bounds.y += y - movedY;
        movedX = x;
        movedY = y;
        if (time >= duration)
            MainMenuScreen.removeTween(this);
    }
}
