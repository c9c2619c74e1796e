/*
 * Drives the main menu by keys: 2 moves up, 8 moves down, 5 opens and the right soft key goes
 * back. The test checks that movement skips items that cannot be picked. It also checks that
 * leaving OPTIONS or the ABOUT board returns to the screen that was open before.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class MenusTest {
    @Test
    public void cursorSkipsUnselectableItemsOpensAndComesBack() {
        Phone.start("memory");
        Phone.toMenu();
        Entity main = Pinball.menu.topScreen;
        assertEquals("NEW GAME", Phone.selectedText());
        // From NEW GAME, 2 wraps upward past the title and the hidden CONTINUE to the last item,
        // EXIT.
        Phone.press('2');
        assertEquals("the title and the hidden continue are skipped", "EXIT", Phone.selectedText());
        Phone.press('8');
        assertEquals("NEW GAME", Phone.selectedText());
        Phone.open("OPTIONS");
        assertEquals("OPTIONS", Phone.title());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertSame(main, Pinball.menu.topScreen);
        Phone.open("HELP");
        assertEquals("HELP", Phone.title());
        Phone.open("ABOUT");
        assertTrue(Pinball.menu.topScreen instanceof GameBoard);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertEquals("HELP", Phone.title());
    }
}
