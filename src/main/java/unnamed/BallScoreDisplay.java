/*
 * Drives the two-row score display above the pinball table: a title and score on the top row, and
 * a notice row below it that takes timed messages from addNotice. update runs once per frame, ages
 * every notice by the frame time and moves a small state machine through holding (0), sliding in
 * (1), sliding out (2) and nothing-to-show (3). render draws whichever state is current, but
 * outside phase 0 it redraws only when needsRepaint or GameScreen.needsRedraw is set, and it
 * always clears needsRepaint afterwards. currentNotice is the index into notices that these
 * methods share, and it is -1 when no notice is selected. initDisplays must run before any other
 * method, because every label and font is created there.
 */
package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BallScoreDisplay {
    public static Animation bigDisplay;
    public static Animation smallDisplay;

    /**
     * Pixel height of both rows together (primary font plus secondary font), used as the clip and
     * fill height each time the display is cleared.
     */
    public static int totalHeight;

    public static BitmapFont primaryFont;
    public static BitmapFont secondaryFont;

    public static Label scoreLabel;
    public static Label titleLabel;
    public static Label hintLabel;
    public static Label noticeLabel;

    /**
     * Live Notice objects. A notice with code 0 is an idle message shown plainly, and any other
     * code is an active message that slides in and may scroll; addNotice keeps at most one code-0
     * entry.
     */
    private static Vector notices = new Vector();
    /**
     * Milliseconds left in the current noticeState, counted down by update.
     */
    public static int stateTimer = 0;

    /**
     * Milliseconds spent in state 0, advanced by render and turned into one-pixel scroll steps
     * every 50 ms.
     */
    public static int elapsedTicks = 0;

    /**
     * 0 holds the current notice, 1 slides it in over 350 ms, 2 slides it out over 350 ms, and 3
     * means there was nothing to show.
     */
    private static int noticeState = 0;
    public static boolean needsRepaint = false;
    public static boolean showingIdle = false;

    private static int currentNotice = 0;
    private static boolean movingRight = true;
    /**
     * Step count reached on the previous frame, so that only new steps move the scrolling notice.
     */
    private static int lastStepTick = 0;

    public static final void initDisplays() {
        bigDisplay = new Animation("/display-big.is.anim", false, true);
        smallDisplay = new Animation("/display-small.is.anim", false, true);

        secondaryFont = new BitmapFont(smallDisplay, "display-small");

        // Falls back to the small font when the big display has no matching sprite, so both rows
        // then share one font height.
        if (bigDisplay.getSprite("display-big") != null)
            primaryFont = new BitmapFont(bigDisplay, "display-big");
        else
            primaryFont = secondaryFont;

        totalHeight = primaryFont.getHeight() + secondaryFont.getHeight();

        scoreLabel = new Label(primaryFont, "0123456789");
        titleLabel = new Label(primaryFont, Strings.getString(57));
        hintLabel = new Label(secondaryFont, Strings.getString(58) + " 1");
        noticeLabel = new Label(secondaryFont, "");
    }

    /**
     * Resets the label texts for the current Level.phase. Phase 0 pads the title with spaces for
     * the attract scroll, and phases 1 and 2 also reset the score to "0" and ask for a repaint.
     */
    public static final void refreshLabels() {
        switch (Level.phase) {
        case 0:
            titleLabel.setText(" " + Strings.getString(55) + " ");

            hintLabel.setText(Strings.getString(56));
            break;

        case 1:
        case 2:
            scoreLabel.setText("0");
            titleLabel.setText(Strings.getString(57));

            hintLabel.setText(Strings.getString(58) + " 1");
            needsRepaint = true;
            break;
        }
    }

    public static final void update() {
        int delta = Pinball.frameMillis;

        int j = 0;

        // Removes expired notices in place. j only advances when nothing is removed, and
        // currentNotice is shifted down or set to -1 so it keeps pointing at the same notice.
        while (j < notices.size()) {
            Notice notice = (Notice) notices.elementAt(j);

            notice.timeLeft -= delta;

            if (notice.timeLeft <= 0) {
                notices.removeElementAt(j);

                if (currentNotice == j)
                    currentNotice = -1;

                if (currentNotice > j)
                    currentNotice--;
            } else
                j++;
        }

        stateTimer -= delta;

        switch (noticeState) {
        case 0:
            // The hold has not finished yet. An idle notice needs no redraw while it waits, but an
            // active one requests a repaint each frame so its scroll keeps moving.
            if (currentNotice != -1 && stateTimer > 0) {
                if (showingIdle) {
                    break;
                }
                needsRepaint = true;
                return;
            }

            // The hold has ended. An idle notice goes straight to the next choice. An active
            // notice that is the only active one gets its hold renewed without sliding out.
            // Otherwise the notice starts a 350 ms slide-out.
            if (showingIdle)
                selectNextNotice();
            else if (allOtherNoticesIdle()) {
                Notice current = (Notice) notices.elementAt(currentNotice);

                // Clamps the hold to between 1000 and 3000 ms: 500 gives 1000, 2000 stays 2000 and
                // 5000 gives 3000.
                stateTimer = current.timeLeft >= 1000 ? (current.timeLeft > 3000 ? 3000 : current.timeLeft) : 1000;
            } else {
                stateTimer = 350;
                noticeState = 2;
            }

            needsRepaint = true;
            return;

        case 1:
            // When the slide-in ends, a notice that expired during the slide drops back to state 0
            // with no selection, and any other notice starts its hold.
            if (stateTimer <= 0)
                if (currentNotice == -1)
                    noticeState = 0;
                else
                    selectNotice(currentNotice);

            needsRepaint = true;
            return;

        case 2:
            if (stateTimer <= 0)
                selectNextNotice();

            needsRepaint = true;
            return;

        case 3:
            // With nothing on show, this looks again on every frame, so a notice added later is
            // picked up.
            selectNextNotice();
            break;
        }
    }

    /**
     * True only when a notice is selected and every other notice is idle (code 0), meaning the
     * current active notice has no rival waiting.
     */
    private static boolean allOtherNoticesIdle() {
        if (currentNotice == -1 || notices.size() == 0)
            return false;

        for (int i = 0; i < notices.size(); i++)
            if (i != currentNotice) {
                Notice notice = (Notice) notices.elementAt(i);

                if (notice.code != 0)
                    return false;
            }

        return true;
    }

    /**
     * Scans the notices in a circle, starting at currentNotice (or 0 when none is selected), and
     * always prefers the first active notice over the first idle one. An active notice starts a
     * slide-in. An idle notice is held for its whole remaining time with no animation. An empty
     * list leads to state 3.
     */
    private static void selectNextNotice() {
        int firstIdle = -1;
        int firstActive = -1;

        for (int k = 0; k < notices.size(); k++) {
            int index = (k + (currentNotice < 0 ? 0 : currentNotice)) % notices.size();

            if (index < 0)
                continue;

            Notice notice = (Notice) notices.elementAt(index);

            if (notice.code == 0 && firstIdle == -1)
                firstIdle = index;

            if (notice.code != 0 && firstActive == -1)
                firstActive = index;
        }

        if (firstActive >= 0) {
            Notice active = (Notice) notices.elementAt(firstActive);

            stateTimer = 350;
            noticeState = 1;

            noticeLabel.setText(active.label);

            noticeLabel.bounds.x = 0;

            currentNotice = firstActive;
            showingIdle = false;
        } else if (firstIdle >= 0) {
            Notice idle = (Notice) notices.elementAt(firstIdle);

            noticeLabel.setText(idle.label);

            noticeState = 0;
            stateTimer = idle.timeLeft;

            currentNotice = firstIdle;
            showingIdle = true;
        } else {
            currentNotice = -1;
            noticeState = 3;
        }
    }

    /**
     * Starts the hold for an active notice after its slide-in, using the same 1000 to 3000 ms
     * clamp as update, and restarts the scroll from x = 0.
     */
    private static void selectNotice(int i) {
        Notice notice = (Notice) notices.elementAt(i);

        stateTimer = notice.timeLeft >= 1000 ? (notice.timeLeft > 3000 ? 3000 : notice.timeLeft) : 1000;
        noticeState = 0;
        elapsedTicks = 0;
        lastStepTick = 0;

        noticeLabel.bounds.x = 0;
    }

    public static final void render(Graphics g) {
        if (Level.phase == 0) {
            g.setColor(0xff000000);

            g.setClip(0, 0, GameScreen.screenWidth, totalHeight);
            g.fillRect(0, 0, GameScreen.screenWidth, totalHeight);

            // Distance the title travels. Its absolute value is used so that titles both wider and
            // narrower than the screen can sweep.
            int scrollRange = GameScreen.screenWidth - titleLabel.bounds.width;

            if (scrollRange < 0)
                scrollRange = -scrollRange;

            // ping-pong scroll of the title across the display
            long frame = System.currentTimeMillis() / 50L;
            // Moves one pixel every 50 ms, forward and then back. With a range of 40, frame 50
            // gives 50 % 80 = 50, which is reflected to 80 - 50 = 30, so the title sits at x =
            // -30.
            long scroll = frame % (scrollRange * 2);

            if (scroll >= scrollRange)
                scroll = scrollRange * 2 - scroll;

            titleLabel.bounds.x = (int) (-scroll);
            titleLabel.paint(g);

            hintLabel.bounds.x = (GameScreen.screenWidth - hintLabel.bounds.width) / 2;
            hintLabel.bounds.y = primaryFont.getHeight();
            hintLabel.paint(g);
        } else if (needsRepaint || GameScreen.needsRedraw) {
            g.setColor(0xff000000);

            g.setClip(0, 0, GameScreen.screenWidth, totalHeight);
            g.fillRect(0, 0, GameScreen.screenWidth, totalHeight);

            // Right-aligns the score, so a growing number extends to the left.
            scoreLabel.bounds.x = GameScreen.screenWidth - scoreLabel.bounds.width;
            scoreLabel.bounds.y = 0;

            titleLabel.bounds.x = 0;
            titleLabel.bounds.y = 0;

            hintLabel.bounds.x = 0;
            hintLabel.bounds.y = primaryFont.getHeight();

            titleLabel.paint(g);
            scoreLabel.paint(g);

            // In phase 2 with GameScreen2 loaded, a fixed centred message replaces the notice row.
            if (GameScreen2.loaded && Level.phase == 2) {
                Rect textSize = secondaryFont.measureText(Strings.getString(61));
                Rect area = new Rect(0, 0, GameScreen.screenWidth, primaryFont.getHeight() + secondaryFont.getHeight());

                secondaryFont.drawText(g, Strings.getString(61), (GameScreen.screenWidth - textSize.width) / 2, primaryFont.getHeight(), area);
            } else {
                Notice notice = null;

                if (currentNotice >= 0 && notices.size() > 0)
                    notice = (Notice) notices.elementAt(currentNotice);

                noticeLabel.bounds.y = primaryFont.getHeight();
                noticeLabel.bounds.height = secondaryFont.getHeight();

                int textY = primaryFont.getHeight();

                switch (noticeState) {
                case 0:
                    elapsedTicks += Pinball.frameMillis;

                    int step = 0;

                    if (notice != null) {
                        // Width left over beside the notice: positive when the text is narrower
                        // than the screen, negative when it is wider.
                        int offset = GameScreen.screenWidth - noticeLabel.bounds.width;

                        switch (notice.code) {
                        case 0:
                            noticeLabel.bounds.x = offset;

                            hintLabel.paint(g);

                            // The idle notice is drawn right-aligned on top of the hint, which is
                            // painted just before it.
                            secondaryFont.drawSpacedText(g, noticeLabel.text, noticeLabel.bounds.x, textY, noticeLabel.bounds, noticeLabel.spacing);
                            break;

                        case 1:
                        case 2:
                            step = elapsedTicks / 50;
                            int stepDelta = step - lastStepTick;

                            // The scroll bounces between 0 and offset, whichever is smaller or
                            // larger, so a short notice moves across the free space and a long one
                            // moves far enough to show its hidden end.
                            int maxX = offset < 0 ? 0 : offset;
                            int minX = offset < 0 ? offset : 0;

                            if (movingRight) {
                                noticeLabel.bounds.x += stepDelta;

                                if (noticeLabel.bounds.x > maxX) {
                                    noticeLabel.bounds.x = maxX;
                                    movingRight = false;
                                }
                            } else {
                                noticeLabel.bounds.x -= stepDelta;

                                if (noticeLabel.bounds.x < minX) {
                                    noticeLabel.bounds.x = minX;
                                    movingRight = true;
                                }
                            }

                            secondaryFont.drawSpacedText(g, noticeLabel.text, noticeLabel.bounds.x, textY, noticeLabel.bounds, noticeLabel.spacing);
                            break;
                        }

                    }

                    // Stores the step count for the next frame; idle notices store 0 here.
                    lastStepTick = step;
                    break;

                case 1:
                    // Shifts the text one row down at the start and brings it to its place as
                    // stateTimer runs out. With a 10 px font and 175 ms left, it sits 5 px low.
                    int slideIn = secondaryFont.getHeight() * stateTimer / 350;

                    textY += slideIn;

                    secondaryFont.drawSpacedText(g, noticeLabel.text, noticeLabel.bounds.x, textY, noticeLabel.bounds, noticeLabel.spacing);
                    break;

                case 2:
                    // Mirror of the slide-in: the text rises by up to one row as the 350 ms pass.
                    int progress = 350 - stateTimer;

                    int slideOut = secondaryFont.getHeight() * progress / 350;

                    textY -= slideOut;

                    secondaryFont.drawSpacedText(g, noticeLabel.text, noticeLabel.bounds.x, textY, noticeLabel.bounds, noticeLabel.spacing);
                    break;

                case 3:
                    hintLabel.paint(g);
                    break;

                default:
                    break;
                }
            }
        }

        needsRepaint = false;
    }

    public static final void addNotice(Notice notice) {
        // An idle notice replaces the text and time of the existing idle entry rather than adding
        // a second one, and it refreshes the label at once if that entry is on show.
        if (notice.code == 0) {
            for (int i = 0; i < notices.size(); i++) {
                Notice existing = (Notice) notices.elementAt(i);

                if (existing.code == 0) {
                    existing.timeLeft = notice.timeLeft;
                    existing.label = notice.label;

                    if (showingIdle)
                        selectNextNotice();

                    return;
                }
            }

        }

        notices.addElement(notice);

        // A first notice or any active notice interrupts at once. currentNotice is moved forward
        // so the scan starts after the notice now showing, and an active notice found there slides
        // in without a slide-out.
        if (notices.size() == 1 || notice.code != 0) {
            currentNotice++;
            selectNextNotice();
        }
    }
}
