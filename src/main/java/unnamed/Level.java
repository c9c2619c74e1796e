/*
 * Holds a game's rules in static state read by the board, the score display and the screens.
 * selectPhase moves through attract, starting, playing and game over, and GameScreen2 timers call
 * finishEvent to go from starting to playing after 1000 ms and from game over back to attract
 * after 3000 ms. advance runs each frame while playing: it turns the flippers and, when the
 * plunger key's release time changes, sets a launch speed from how long the key was held. The
 * board's blockers call bounceFactor to get that launch or a bumper's kick and points, and reset
 * brings the next ball after a drain or ends the game.
 */
package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import javax.microedition.lcdui.Graphics;

/**
 * The table's rules: a game's phases, balls, plunger, flippers, bumpers and points.
 */
public final class Level {
    // 0 attract, 1 starting, 2 playing, 3 game over
    public static int phase = 0;
    // of the ball: 0 none, 1 in the plunger lane, 2 in play
    public static int stage = 0;
    // the points
    public static int points = 0;
    // the number of the ball in play
    public static int ballNumber = 0;
    /**
     * Counts the ball in play too, so the game ends when it reaches 0.
     */
    public static int ballsLeft = 0;
    // TILT: the flippers are locked until the ball drains
    public static boolean inputLocked = false;
    public static boolean menuOpen = false;
    public static int levelWidth = 128;
    public static int topOffset = 0;
    public static final int BALLS = 3;
    public static final int BUMPER_POINTS = 25000;
    public static final int BUMPER_KICK = 120 << 16;
    // kept with a saved game as they stand
    public static boolean ballLocked, bonusActive, tiltWarned, hasExtraBall, bumperLit, slingActive, rampClosed,
            drainActive, showSprite;
    public static int multiplier, ballsSaved, combo, extraCount, multiHits, timeLeft, speed;
    public static int[] targetPos = new int[2];
    public static int[] kickPos = new int[2];
    public static int[] flipperPos = new int[2];
    public static int[] ballHistory = new int[BALLS];
    public static int tableCount = 0;
    public static int[] tableIds = new int[0];
    public static int[] tableValues = new int[0];
    public static int[] ballPos = new int[2];
    public static int[][] pathTable = new int[13][2];
    public static SpriteItem[] sprites = new SpriteItem[1];
    public int savedX;
    public int savedY;
    // the plunger's launch speed, waiting for the ball to sit on it
    public static int launch = 0;
    private static long plungerRelease = 0L;
    private static SpriteSheet tableSprite;
    private static int seed = (int) System.currentTimeMillis();

    public static final int random() {
        // A linear congruential step modulo 2^32, through int overflow; the unsigned shift returns
        // the top 16 bits, 0 to 65535.
        seed = seed * 1103515245 + 12345;
        return seed >>> 16;
    }

    // builds the table, or after a drain brings the next ball
    public final void reset() {
        // With no ball lost, reset builds the table instead of bringing a ball.
        if (!Board.ballLost) {
            loadStage(0);
            return;
        }
        Board.ballLost = false;
        Board.launched = false;
        inputLocked = false;
        stage = 1;
        // Starting from 3, the drains take ballsLeft to 2, then 1, and the third drain reaches 0
        // and selects game over, so ballNumber only goes 1, 2, 3.
        if (--ballsLeft <= 0) {
            selectPhase(3);
            return;
        }
        ballNumber++;
        BallScoreDisplay.hintLabel.setText(Strings.getString(58) + " " + ballNumber);
        BallScoreDisplay.needsRepaint = true;
    }

    public final void loadStage(int table) {
        Animation art = new Animation("/table.is.anim", false, true);
        tableSprite = art.getSprite("table");
        PhysicsBody.sprite = art.getSprite("ball");
        sprites[0] = new SpriteItem(PhysicsBody.sprite, 0);
        Board.load();
        BallScoreDisplay.scoreLabel.setText(Pinball.formatScore(points));
        BallScoreDisplay.needsRepaint = true;
    }

    // GameScreen2.tickTimers calls finishEvent: what runs from there leaves the timers be
    public final void clear() {
        stage = points = ballNumber = ballsLeft = launch = 0;
        inputLocked = Board.launched = Board.ballLost = false;
        ballLocked = bonusActive = tiltWarned = hasExtraBall = bumperLit = slingActive = rampClosed = drainActive
                = showSprite = false;
        multiplier = ballsSaved = combo = extraCount = multiHits = timeLeft = speed = savedX = savedY = 0;
        for (int i = 0; i < BALLS; i++)
            ballHistory[i] = 0;
    }

    public final void selectPhase(int next) {
        switch (next) {
        case 0:
            // Leaving game over for attract hands the points to the menu before clear zeroes them.
            if (phase == 3)
                handOver();
            clear();
            phase = 0;
            GameScreen2.ball.reset();
            break;
        case 1:
            // Drops any timer left from an earlier game before the 1000 ms start timer is set.
            GameScreen2.clearTimers();
            clear();
            phase = 1;
            ballsLeft = BALLS;
            ballNumber = 1;
            GameScreen2.ball.reset();
            GameScreen2.addTimer(1, 1000);
            break;
        case 2:
            phase = 2;
            stage = 1;
            // Starts from the current release time, so a plunger release made before play began
            // launches nothing.
            plungerRelease = GameScreen2.keyReleaseTime[GameScreen2.plungerButton];
            // Cases 2 and 3 return before the label refresh and redraw below.
            return;
        case 3:
            phase = 3;
            stage = 0;
            BallScoreDisplay.addNotice(new Notice(1, Strings.getString(59), 0, 3000));
            GameScreen2.addTimer(3, 3000);
            return;
        }
        BallScoreDisplay.refreshLabels();
        GameScreen.needsRedraw = true;
    }

    // the points go to the menu: the summary with the credits, then the initials
    private final void handOver() {
        MainMenuScreen.nameEntry.scoreEntry = new ScoreEntry(points);
        SoundPlayer.queueTrack(Pinball.menuTrack, true, 0);
        MainMenuScreen.instance.showGameOver(MainMenuScreen.creditsText);
    }

    public final void finishEvent(int event) {
        switch (event) {
        case 1:
            if (phase == 1)
                selectPhase(2);
            break;
        case 3:
            if (phase == 3)
                selectPhase(0);
            break;
        case 7:
            // the clock of a ball in play
            if (stage == 2)
                GameScreen2.addTimer(7, 1000);
            break;
        }
    }

    public final void advance() {
        if (phase != 2)
            return;
        Board.flippers[0].update(!inputLocked && GameScreen2.keyDown[GameScreen2.flipperLeft], GameScreen.tick);
        Board.flippers[1].update(!inputLocked && GameScreen2.keyDown[GameScreen2.flipperRight], GameScreen.tick);
        long released = GameScreen2.keyReleaseTime[GameScreen2.plungerButton];
        // A new release time means the plunger key went up since the last frame.
        if (released != plungerRelease) {
            plungerRelease = released;
            // A release arms the launch only while the ball's x is at or right of the plunger
            // lane's left edge.
            if (GameScreen2.ball.position[0] >> 16 >= Board.blockers[0][0])
                launch = launchSpeed((int) (released - GameScreen2.keyPressTime[GameScreen2.plungerButton]));
        }
    }

    // 200 px/s for a tap, up to 350 after a second's hold
    public static final int launchSpeed(int heldMillis) {
        // Clamps the hold to 0 to 1000 ms before scaling. The shift binds after the addition, so a
        // 500 ms hold gives (200 + 75) << 16, that is 275 px/s in 16.16.
        int held = heldMillis < 0 ? 0 : heldMillis > 1000 ? 1000 : heldMillis;
        return 200 + held * 150 / 1000 << 16;
    }

    public final void leftFlipperDown(int key) {
        Board.flippers[0].pressed = true;
    }

    public final void rightFlipperDown(int key) {
        Board.flippers[1].pressed = true;
    }

    // what the ball gets from the blocker it sits on: the plunger's launch, a bumper's kick
    public final int bounceFactor(int blocker) {
        // The plunger lane hands out a pending launch once and zeroes it; that puts the ball in
        // play and starts the 1000 ms clock of the ball in play.
        if (blocker == 0) {
            int speed = launch;
            if (speed != 0) {
                launch = 0;
                Board.launched = true;
                stage = 2;
                GameScreen2.addTimer(7, 1000);
            }
            return speed;
        }
        // Bumpers give points and a kick only while playing.
        if (phase != 2)
            return 0;
        points += BUMPER_POINTS;
        BallScoreDisplay.scoreLabel.setText(Pinball.formatScore(points));
        BallScoreDisplay.needsRepaint = true;
        return BUMPER_KICK;
    }

    public final void paintScene(Graphics g) {
        // Clips and clears below topOffset, so the score display above stays as it is.
        g.setClip(0, topOffset, GameScreen.screenWidth, GameScreen.screenHeight - topOffset);
        g.setColor(0);
        g.fillRect(0, topOffset, GameScreen.screenWidth, GameScreen.screenHeight - topOffset);
        SpriteSheet.clipDirty = false;
        tableSprite.drawFrame(g, 0, 0, topOffset);
    }

    public final void paintFront(Graphics g) {
        Board.flippers[0].paint(g);
        Board.flippers[1].paint(g);
    }
}
