/*
 * Nudges the table with 4 and 6 in quick succession. Three nudges are allowed, and two more lock
 * the input. While locked, holding 1 leaves the left flipper at rest until the ball drains. On
 * ball 2 the lock is off and the flipper swings up again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TiltTest {
    @Test
    public void quickNudgesLockTheFlippersUntilTheBallDrains() {
        Phone.start("memory");
        Phone.toTable();
        Phone.startBall();
        for (int i = 0; i < 3; i++)
            Phone.press('4');
        assertFalse("three quick nudges are allowed", Level.inputLocked);
        Phone.press('6');
        Phone.press('4');
        assertTrue(Level.inputLocked);
        Phone.down('1');
        Phone.sleep(200);
        assertEquals("the flipper stays down", Board.flippers[0].restAngle, Board.flippers[0].angle);
        Phone.up('1');
        Phone.drain();
        Phone.eventually("ball 2", () -> Level.ballNumber == 2);
        assertFalse(Level.inputLocked);
        Phone.down('1');
        Phone.eventually("the flipper swings up", () -> Board.flippers[0].angle == Board.flippers[0].upAngle);
        Phone.up('1');
    }
}
