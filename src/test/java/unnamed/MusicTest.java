/*
 * Follows SoundPlayer.currentTrack. The menu track plays from the start, and answering NO to the
 * tune choice puts the table on Tracks.trackTwo. Pressing # on the table goes back to the menu and
 * its track.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class MusicTest {
    @Test
    public void menuTuneThenTheChosenTuneAtTheTable() {
        Phone.start("memory");
        Phone.eventually("the menu tune", () -> SoundPlayer.currentTrack == Pinball.menuTrack);
        Phone.toMenu();
        Phone.open("NEW GAME");
        Phone.open("NO");
        assertEquals(2, Pinball.phase);
        Phone.eventually("the second tune", () -> SoundPlayer.currentTrack == Tracks.trackTwo);
        // # leaves the table for the menu, which is phase 1.
        Phone.press('#');
        assertEquals(1, Pinball.phase);
        Phone.eventually("the menu tune", () -> SoundPlayer.currentTrack == Pinball.menuTrack);
    }
}
