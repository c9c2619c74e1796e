/*
 * Checks the GameStatus rules and the path of a low score: the rating at each floor, the letter
 * wrap and cursor limits, and that a 100,000-point game shows the summary and then returns to the
 * main menu with the high scores unchanged.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameStatusRulesTest {
    @BeforeClass
    public static void start() {
        Phone.start("memory");
    }

    @Test
    public void ratingsByPoints() {
        assertEquals("ROOKIE", GameStatus.rating(0));
        // 999999 is still the lowest rating, and each floor itself already counts for the higher
        // one.
        assertEquals("ROOKIE", GameStatus.rating(999999));
        assertEquals("PLAYER", GameStatus.rating(1000000));
        assertEquals("FLIPPER ACE", GameStatus.rating(3000000));
        assertEquals("PINBALL WIZARD", GameStatus.rating(7500000));
    }

    @Test
    public void lettersWrapAndTheCursorStaysOnTheThree() {
        GameStatus status = new GameStatus();
        // From cursor 0, key 8 wraps A to Z and key 2 stays put, and four presses of key 4 stop
        // the cursor at 2.
        status.handleKeys(8, -1);
        assertEquals('Z', status.initials[0]);
        status.handleKeys(1, -1);
        assertEquals('A', status.initials[0]);
        status.handleKeys(2, -1);
        assertEquals(0, status.cursor);
        for (int i = 0; i < 4; i++)
            status.handleKeys(4, -1);
        assertEquals(2, status.cursor);
        status.handleKeys(1, -1);
        assertEquals("AAB", new String(status.initials));
    }

    @Test
    public void fiveAfterTheLastBallThenAScoreTooLowSeesTheSummaryAndGoesBackToTheMenu() {
        Phone.lastBallDrains(100000);
        // The test expects 5 pressed at game over to send the table to attract at once, before the
        // 3000 ms timer.
        Phone.press('5');
        assertEquals("5 goes back to attract", 0, Level.phase);
        Phone.eventually("the summary", () -> Pinball.menu.topScreen == MainMenuScreen.creditsText);
        assertTrue(Phone.words(MainMenuScreen.creditsText).indexOf("100,000") > 0);
        String before = Pinball.scoreSource.formatScores();
        Phone.press(Phone.LEFT_SOFT);
        Phone.settle();
        assertTrue(Pinball.menu.topScreen instanceof ItemListScreen);
        assertEquals("NEW GAME", Phone.selectedText());
        // The table text must be unchanged, since no entry was submitted for this score.
        assertEquals(before, Pinball.scoreSource.formatScores());
    }
}
