/*
 * Opens the high-score table from the main menu and checks the eight default scores as formatted.
 * It then backs out to the very same main menu screen object.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class HighScoresTest {
    @Test
    public void theTableOfEightComesInAndGoes() {
        Phone.start("memory");
        Phone.toMenu();
        Entity main = Pinball.menu.topScreen;
        Phone.open("HIGH SCORES");
        assertSame(MainMenuScreen.scoreTable, Pinball.menu.topScreen);
        assertEquals("12,500,000\n10,000,000\n7,500,000\n6,125,000\n4,685,000\n3,012,500\n1,450,000\n750,000\n",
                Pinball.scoreSource.formatScores());
        Phone.press(Phone.RIGHT_SOFT);
        // Straight after the key and before settling, transitionState is 3 while the rows leave;
        // settle then waits for it to reach 1.
        assertEquals("the rows go out", 3, MainMenuScreen.transitionState);
        Phone.settle();
        assertSame(main, Pinball.menu.topScreen);
    }
}
