/*
 * Runs the table's rules by calling ball.update and level.advance by hand on a paused game, so the
 * frame loop moves nothing between steps. The tick is fixed so that every frame has the same
 * length. Level, the ball, points and timers are static and shared, so each test relies on the
 * @Before steps rather than on test order.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The table's rules, run by hand on a paused game so that the frame loop leaves it be. */
public class TableRulesTest {
    private static final Level level = GameScreen2.state;
    private static final PhysicsBody ball = GameScreen2.ball;

    @BeforeClass
    public static void pausedGame() {
        Phone.start("memory");
        Phone.toTable();
        Phone.startBall();
        Pinball.engine.pauseGame();
        // A tick of 40 and a timeStep of 40 * 66 make every hand-run frame identical.
        GameScreen.tick = 40;
        GameScreen2.timeStep = 40 * 66;
    }

    @Before
    public void ballOneInTheLane() {
        // Selecting phase 1 and then 2 restarts at ball one in the lane, and clearing the timers
        // drops any pending events from the last test.
        level.selectPhase(1);
        level.selectPhase(2);
        ball.reset();
        GameScreen2.clearTimers();
    }

    /**
     * Each frame first moves the ball, then applies the rules to where it ended up.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ball.update();
            level.advance();
        }
    }

    @Test
    public void launchGrowsWithTheHoldAndComesOnce() {
        // Launch speed is 200 with no hold, grows with the hold, and reaches 350 by a 5000 ms hold
        // (all shifted 16 bits).
        assertEquals(200 << 16, Level.launchSpeed(0));
        assertTrue(Level.launchSpeed(300) < Level.launchSpeed(800));
        assertEquals(350 << 16, Level.launchSpeed(5000));
        // A press at 1000 and a release at 1500 make a 500 ms hold, which advance turns into
        // launchSpeed(500).
        GameScreen2.keyPressTime[GameScreen2.plungerButton] = 1000L;
        GameScreen2.keyReleaseTime[GameScreen2.plungerButton] = 1500L;
        level.advance();
        assertEquals(Level.launchSpeed(500), Level.launch);
        frames(10);
        assertTrue(Board.launched);
        assertTrue("on its way up the lane", ball.position[1] >> 16 < Board.startPos[1] - 40);
        assertEquals(2, Level.stage);
        assertEquals(0, level.bounceFactor(0));
        // At x 50 the ball is out of the plunger lane, so a later release must give no launch.
        ball.position[0] = 50 << 16;
        GameScreen2.keyReleaseTime[GameScreen2.plungerButton] = 2500L;
        level.advance();
        assertEquals("no launch away from the lane", 0, Level.launch);
    }

    @Test
    public void bumpersKickAndScoreOnlyInPlay() {
        // Bumper 2 in play kicks and adds BUMPER_POINTS, shown as 25,000. In phase 0 the same bump
        // neither kicks nor adds points.
        assertEquals(Level.BUMPER_KICK, level.bounceFactor(2));
        assertEquals(Level.BUMPER_POINTS, Level.points);
        assertEquals("25,000", BallScoreDisplay.scoreLabel.text);
        Level.phase = 0;
        assertEquals(0, level.bounceFactor(2));
        assertEquals(Level.BUMPER_POINTS, Level.points);
    }

    @Test
    public void aBallOnABumperIsThrownOffWithPoints() {
        // Placed on a bumper at (36, 36), the ball must score within ten frames, and the loop
        // stops at the first points.
        ball.position[0] = 36 << 16;
        ball.position[1] = 36 << 16;
        for (int i = 0; i < 10 && Level.points == 0; i++)
            frames(1);
        assertEquals(Level.BUMPER_POINTS, Level.points);
        assertTrue("thrown back up", ball.velocity[1] < 0);
    }

    @Test
    public void flipperSwingsInTheMapAndKicksOnlyOnTheWayUp() {
        Flipper left = Board.flippers[0];
        // 255 in the collision map marks the flipper under its rest position. Swinging up clears
        // that spot and marks the one above the pivot instead.
        assertEquals(255 << 16, Board.collision.sampleHeight(left.pivotX + 10, left.pivotY + 5));
        left.update(true, 100);
        assertEquals(left.upAngle, left.angle);
        assertTrue(left.swinging);
        assertEquals("the map under the rest position is back", 0, Board.collision.sampleHeight(left.pivotX + 10, left.pivotY + 5));
        assertEquals(255 << 16, Board.collision.sampleHeight(left.pivotX + 10, left.pivotY - 5));
        ball.position[0] = left.pivotX + 10 << 16;
        ball.position[1] = left.pivotY - 10 << 16;
        // A ball just above the swinging flipper is kicked upward to a vertical speed of at least
        // 150 (shifted).
        assertTrue(left.collideWith(ball, new int[] { 0, -65536 }));
        assertTrue(ball.velocity[1] <= -(150 << 16));
        // Another 40 ms held up ends the swing, so a second contact gives no kick.
        left.update(true, 40);
        assertFalse("held up, it no longer kicks", left.collideWith(ball, new int[] { 0, -65536 }));
        left.update(false, 100);
        assertEquals(left.restAngle, left.angle);
    }

    @Test
    public void aRayMeetsTheWallWhereItEntersItsCell() {
        // The same wall at index 5 is laid out once as a row and once as a column, and each trace
        // gives the distance to where the ray enters that cell. Going right from 2.0 gives 3.0,
        // since the cell starts at 5. Going left from 7.5 gives 1.5, since the cell ends at 6.
        // Going down from 0.25 gives 4.75.
        byte[] wallAtFive = new byte[] { 0, 0, 0, 0, 0, -1, 0, 0 };
        HeightMap row = new HeightMap();
        row.setRegion(wallAtFive, 0xff0000, 8, 1, new Rect(0, 0, 8, 1));
        HeightMap column = new HeightMap();
        column.setRegion(wallAtFive, 0xff0000, 1, 8, new Rect(0, 0, 1, 8));
        int wall = 245 << 16;
        assertEquals(3 << 16, row.traceRay(new int[] { 65536, 0 }, new int[] { 2 << 16, 32768 }, wall, 12 << 16));
        assertEquals(3 << 15, row.traceRay(new int[] { -65536, 0 }, new int[] { 15 << 15, 32768 }, wall, 12 << 16));
        assertEquals(19 << 14, column.traceRay(new int[] { 0, 65536 }, new int[] { 32768, 1 << 14 }, wall, 12 << 16));
        assertEquals(3 << 15, column.traceRay(new int[] { 0, -65536 }, new int[] { 32768, 15 << 15 }, wall, 12 << 16));
    }

    @Test
    public void aBallOnAFixedBlockerRectBouncesOffIt() {
        // A ball inside fixed blocker rect 1, steered up, must register a hit.
        int[] rect = PhysicsBody.blockerRects[1];
        ball.position[0] = rect[0] + 6 << 16;
        ball.position[1] = rect[1] + 6 << 16;
        ball.hitAny = false;
        ball.steer(new int[] { 0, -65536 });
        assertTrue(ball.hitAny);
    }

    @Test
    public void wallsHoldTheBall() {
        // Fired left at 300 near the left edge, the ball must never sit in a blocked spot or pass
        // left of x 4 over 30 frames.
        ball.position[0] = 20 << 16;
        ball.position[1] = 70 << 16;
        ball.velocity[0] = -300 << 16;
        for (int i = 0; i < 30; i++) {
            frames(1);
            assertFalse(PhysicsBody.isBlocked(ball.position));
            assertTrue(ball.position[0] >> 16 >= 4);
        }
    }

    @Test
    public void aDrainedBallComesBackToTheLaneAsTheNextBall() {
        // Falling fast from (56, 124), the ball drains within five frames and comes back to the
        // start as ball 2, with one ball fewer left.
        ball.position[0] = 56 << 16;
        ball.position[1] = 124 << 16;
        ball.velocity[1] = 200 << 16;
        frames(5);
        assertEquals(Board.startPos[1], ball.position[1] >> 16);
        assertEquals(Board.startPos[0], ball.position[0] >> 16);
        assertEquals(2, Level.ballNumber);
        assertEquals(Level.BALLS - 1, Level.ballsLeft);
        assertEquals("BALL 2", BallScoreDisplay.hintLabel.text);
    }

    @Test
    public void theLastBallEndsTheGame() {
        // With one ball left and ballLost set, reset ends the game: phase 3 and no running game.
        Level.ballsLeft = 1;
        Board.ballLost = true;
        level.reset();
        assertEquals(3, Level.phase);
        assertFalse(GameScreen2.isRunning());
    }

    @Test
    public void timersFireOnceTheirTimeIsUpAndTheSameEventIsKeptOnce() {
        // Adding event 1 again replaces its delay, so 500 becomes 100. After one tickTimers at a
        // tick of 60 nothing has fired. After a second one the 100 has run out and the phase
        // becomes 2.
        Level.phase = 1;
        GameScreen2.addTimer(1, 500);
        GameScreen2.addTimer(1, 100);
        GameScreen.tick = 60;
        GameScreen2.tickTimers();
        assertEquals(1, Level.phase);
        GameScreen2.tickTimers();
        assertEquals("the second delay replaced the first", 2, Level.phase);
        GameScreen.tick = 40;
        Level.stage = 2;
        GameScreen2.addTimer(7, 0);
        // Event 7 with no delay at stage 2 is flushed without changing the phase.
        GameScreen2.flushTimers();
        assertEquals(2, Level.phase);
    }
}
