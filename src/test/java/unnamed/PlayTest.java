/*
 * Holds key -2 for 600 ms and waits for the ball to be launched and to rise above y 80. The 2 key
 * is pressed, then up to a minute is allowed for the ball to drain. Ball 2 must then wait
 * unlaunched with two balls left.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
    @Test
    public void launchedBallPlaysAndDrainsToTheNextBall() {
        Phone.start("memory");
        Phone.toTable();
        Phone.startBall();
        Phone.hold(-2, 600);
        Phone.eventually("launched", () -> Board.launched && GameScreen2.ball.position[1] >> 16 < 80);
        Phone.press('2');
        assertTrue("drained", Phone.waitFor(() -> Level.ballNumber == 2, 60000));
        assertEquals("BALL 2", BallScoreDisplay.hintLabel.text);
        assertEquals(2, Level.ballsLeft);
        assertFalse(Board.launched);
    }
}
