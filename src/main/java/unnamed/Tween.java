package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

/**
 * Moves a cell by (dx, dy) from where it stands now, over duration ms after delay ms, then takes
 * itself out of the menu's list.
 */
public final class Tween {
    private int delay;
    private int duration;
    private Cell cell;
    private int startX;
    private int startY;
    private int dx;
    private int dy;
    private int elapsed = 0;

    public Tween(int delay, int duration, Cell cell, int type, int dx, int dy) {
        this.delay = delay;
        this.duration = duration;
        this.cell = cell;
        this.startX = cell.bounds.x;
        this.startY = cell.bounds.y;
        this.dx = dx;
        this.dy = dy;
    }

    public final void update() {
        elapsed += Pinball.frameMillis;
        if (elapsed < delay)
            return;
        int time = elapsed - delay < duration ? elapsed - delay : duration;
        cell.bounds.x = startX + (duration > 0 ? dx * time / duration : dx);
        cell.bounds.y = startY + (duration > 0 ? dy * time / duration : dy);
        if (time >= duration)
            MainMenuScreen.removeTween(this);
    }
}
