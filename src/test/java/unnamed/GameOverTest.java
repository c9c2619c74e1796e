/*
 * Plays a game to its last drain with 5,000,000 points and follows it through the menus. The
 * summary must show the formatted score, the rating and the rank, and the initials screen must
 * take key presses that set BCZ and place it fifth in the high-score table. The test then checks
 * that the main menu is back with its items where a fresh layout puts them, and that the high
 * scores open.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void summaryThenInitialsThenTheScoreStandsInTheTable() {
        Phone.start("memory");
        Phone.lastBallDrains(5000000);
        Phone.eventually("the summary rolls with the credits", () -> Pinball.menu.topScreen == MainMenuScreen.creditsText);
        String summary = Phone.words(MainMenuScreen.creditsText);
        assertTrue(summary, summary.indexOf("5,000,000") > 0);
        assertTrue(summary, summary.indexOf(GameStatus.rating(5000000)) > 0);
        assertTrue(summary, summary.indexOf("YOUR RANK: 5!") > 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.settle();
        assertSame(MainMenuScreen.nameEntry, Pinball.menu.topScreen);
        // By the expected BCZ, 2 steps the letter forward, 6 moves the cursor right, and 8 steps
        // back from A to Z.
        Phone.press('2');
        Phone.press('6');
        Phone.press('2');
        Phone.press('2');
        Phone.press('6');
        Phone.press('8');
        assertEquals("BCZ", new String(MainMenuScreen.nameEntry.initials));
        // 5 submits the initials.
        Phone.press('5');
        Phone.settle();
        ScoreEntry fifth = (ScoreEntry) Pinball.scoreSource.entries.elementAt(4);
        assertEquals(5000000, fifth.score);
        assertEquals("BCZ", fifth.name);
        assertEquals("NEW GAME", Phone.selectedText());
        ItemListScreen main = (ItemListScreen) Pinball.menu.topScreen;
        Rect exit = ((Cell) main.items.lastElement()).bounds;
        int x = exit.x;
        // A fresh layout must give the same x as before, so no item was left out of place by its
        // movement.
        main.layoutItems();
        assertEquals("the items came back to their places", exit.x, x);
        Phone.open("HIGH SCORES");
        assertSame(MainMenuScreen.scoreTable, Pinball.menu.topScreen);
    }
}
