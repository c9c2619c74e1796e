/*
 * The MIDlet opens on the title, phase 0, whose background is 128 wide. A key moves to the menu,
 * phase 1. Its items slide in with transitionState 0 until settle sees it reach 1.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleThenAKeyOpensTheMenu() {
        Phone.start("memory");
        assertEquals(0, Pinball.phase);
        assertEquals("the title, not the logo", 128, Pinball.menu.background.getWidth());
        Phone.press('5');
        assertEquals(1, Pinball.phase);
        assertTrue(Pinball.menu.topScreen instanceof ItemListScreen);
        assertEquals("the items slide in", 0, MainMenuScreen.transitionState);
        Phone.settle();
        assertEquals(1, MainMenuScreen.transitionState);
    }
}
