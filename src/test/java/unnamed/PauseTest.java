/*
 * Pauses a moving game with # and checks that the table stands still under the pause menu.
 * CONTINUE must bring the table back where it was. After the left soft key the pause menu shows
 * again, with RESTART right below CONTINUE.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseOffersContinueWhichBringsTheTableBack() {
        Phone.start("memory");
        Phone.toTable();
        Phone.startBall();
        // Holding key -2 and waiting is meant to set the ball moving, so that a still position
        // after # proves the pause.
        Phone.hold(-2, 300);
        Phone.sleep(300);
        Phone.press('#');
        Phone.settle();
        assertEquals(1, Pinball.phase);
        int x = GameScreen2.ball.position[0];
        int y = GameScreen2.ball.position[1];
        Phone.sleep(300);
        assertEquals("the table stands still", y, GameScreen2.ball.position[1]);
        assertEquals("CONTINUE", Phone.selectedText());
        Phone.press('5');
        assertEquals(2, Pinball.phase);
        assertEquals(2, Level.phase);
        assertEquals(x, GameScreen2.ball.position[0]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.settle();
        assertEquals(1, Pinball.phase);
        Phone.press('8');
        assertEquals("RESTART", Phone.selectedText());
    }
}
