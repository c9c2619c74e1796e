/*
 * Walks the HELP submenu on an in-memory store. ABOUT and VERSION are checked by the words their
 * text panel joins, and HOW TO PLAY by scrolling. CREDITS opens its own rolling screen, which must
 * go back to the HELP list by itself.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class HelpTest {
    /**
     * The right soft key leaves the open panel, and settle waits for the menu transition to end
     * before the next step.
     */
    private static void back() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
    }

    @Test
    public void panelsScrollAndTheCreditsRollBack() {
        Phone.start("memory");
        Phone.toMenu();
        Phone.open("HELP");
        Phone.open("ABOUT");
        assertTrue(Phone.words(((GameBoard) Pinball.menu.topScreen).text).startsWith("PINBALL"));
        back();
        Phone.open("HOW TO PLAY");
        FlowPanel text = ((GameBoard) Pinball.menu.topScreen).text;
        // Holding 8 for 400 ms scrolls the panel, and a negative scrollY means the content has
        // moved up.
        Phone.hold('8', 400);
        assertTrue("scrolled down", text.scrollY < 0);
        back();
        Phone.open("VERSION");
        assertTrue(Phone.words(((GameBoard) Pinball.menu.topScreen).text).indexOf("V1.0.0") > 0);
        back();
        Phone.open("CREDITS");
        assertSame(MainMenuScreen.creditsText, Pinball.menu.topScreen);
        Phone.sleep(1000);
        assertTrue("rolls by itself", MainMenuScreen.creditsText.scrollY < 0);
        // No key is pressed here: the credits must roll to their end and return to the list within
        // a minute.
        assertTrue(Phone.waitFor(() -> Pinball.menu.topScreen instanceof ItemListScreen && MainMenuScreen.transitionState == 1, 60000));
        assertEquals("HELP", Phone.title());
    }
}
