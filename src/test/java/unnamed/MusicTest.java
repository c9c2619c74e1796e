package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class MusicTest {
    @Test
    public void menuTuneThenTheChosenTuneAtTheTable() {
        Phone.start("memory");
        assertTrue("the menu tune", Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return SoundPlayer.currentTrack == Pinball.menuTrack;
            }
        }, 3000));
        Phone.toMenu();
        Phone.open("NEW GAME");
        Phone.open("NO");
        Phone.sleep(100);
        assertEquals(2, Pinball.phase);
        assertEquals(Tracks.trackTwo, SoundPlayer.currentTrack);
        Phone.press('#');
        Phone.sleep(100);
        assertEquals(1, Pinball.phase);
        assertEquals(Pinball.menuTrack, SoundPlayer.currentTrack);
    }
}
