/*
 * In OPTIONS, 5 toggles sound on the first item. On the item below it, 6 and 4 move the saved
 * volume in steps of 10 from 50: 6 gives 60, and two presses of 4 give 40. LANGUAGE then switches
 * the strings to Spanish.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundVolumeAndLanguage() {
        Phone.start("memory");
        Phone.toMenu();
        Phone.open("OPTIONS");
        Phone.press('5');
        assertFalse(MainMenuScreen.soundEnabled);
        // Turning sound off stops the music, leaving currentTrack at -1.
        assertEquals("the music stops", -1, SoundPlayer.currentTrack);
        Phone.press('5');
        assertTrue(SoundPlayer.enabled);
        Phone.eventually("the menu tune again", () -> SoundPlayer.currentTrack == Pinball.menuTrack);

        Phone.press('8');
        Phone.press('6');
        assertEquals(60, SoundPlayer.savedVolume);
        Phone.press('4');
        Phone.press('4');
        assertEquals(40, SoundPlayer.savedVolume);

        Phone.open("LANGUAGE");
        Phone.open("ESPAÑOL");
        assertEquals(1, Strings.languageIndex);
        assertEquals("OPCIONES", Phone.title());
    }
}
