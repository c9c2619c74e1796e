/*
 * NEW GAME asks for the tune, and YES goes to the table (Pinball.phase 2) in attract (Level.phase
 * 0), showing hint string 56. startBall then brings in ball 1 with a score of 0.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void tuneChoiceThenAttractThenBallOne() {
        Phone.start("memory");
        Phone.toMenu();
        Phone.open("NEW GAME");
        assertEquals("ROCK MUSIC?", Phone.title());
        Phone.open("YES");
        assertEquals(2, Pinball.phase);
        assertEquals(0, Level.phase);
        assertEquals(Strings.getString(56), BallScoreDisplay.hintLabel.text);
        Phone.startBall();
        assertEquals(1, Level.ballNumber);
        assertEquals("0", BallScoreDisplay.scoreLabel.text);
        assertEquals("BALL 1", BallScoreDisplay.hintLabel.text);
        // Positions are shifted 16 bits, so >> 16 gives whole pixels. The ball sits at the start
        // position and has not been launched.
        assertEquals(Board.startPos[0], GameScreen2.ball.position[0] >> 16);
        assertFalse(Board.launched);
    }
}
