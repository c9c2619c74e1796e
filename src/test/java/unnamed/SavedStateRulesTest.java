/*
 * Starts on a new, empty file store, since user.home points to a fresh directory. The first start
 * must show volume 50, sound on, language 0 and the default top score. Leaving by EXIT without a
 * game means the next start has no game and the menu opens on NEW GAME.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class SavedStateRulesTest {
    @Test
    public void anEmptyStoreGivesTheDefaultsAndAStoreWithoutAGameNoContinue() {
        Phone.useFileStore();
        Phone.start("file");
        assertEquals(50, SoundPlayer.savedVolume);
        assertTrue(MainMenuScreen.soundEnabled);
        assertEquals(0, Strings.languageIndex);
        assertEquals(12500000, ((ScoreEntry) Pinball.scoreSource.entries.elementAt(0)).score);
        assertFalse(GameScreen2.isRunning());
        Phone.toMenu();
        Phone.open("EXIT");
        // The left soft key confirms the exit, and the pause gives it time to finish before the
        // MIDlet starts again.
        Phone.press(Phone.LEFT_SOFT);
        Phone.sleep(300);

        Phone.start("file");
        assertFalse(GameScreen2.isRunning());
        assertFalse(GameScreen2.loaded);
        Phone.toMenu();
        assertEquals("no continue", "NEW GAME", Phone.selectedText());
    }
}
