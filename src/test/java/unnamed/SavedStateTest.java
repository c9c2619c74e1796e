/*
 * On a fresh file store, changes everything that is saved: sound off, volume 60, Spanish, a
 * 9,000,000 score named XYZ, and a game paused on ball 2 with 50,000 points. After SALIR, the
 * statics go back to defaults and the MIDlet restarts on the same store. Each assertion therefore
 * passes only if the value was read back. The restored game must stay still until a key is
 * pressed.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class SavedStateTest {
    @Test
    public void settingsScoresAndTheGameComeBackAtTheNextStart() {
        Phone.useFileStore();
        Phone.start("file");
        Phone.toMenu();
        Phone.open("OPTIONS");
        // 5 turns sound off, and then 8 and 6 raise the volume from 50 to 60.
        Phone.press('5');
        Phone.press('8');
        Phone.press('6');
        Phone.open("LANGUAGE");
        Phone.open("ESPAÑOL");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        ScoreEntry entry = new ScoreEntry(9000000);
        entry.name = "XYZ";
        // 9,000,000 ranks third, after 12,500,000 and 10,000,000, which is index 2 where the
        // reload looks for XYZ.
        Pinball.scoreSource.submit(entry);
        Phone.open("NUEVA PARTIDA");
        Phone.open("SÍ");
        Phone.startBall();
        Phone.drain();
        Phone.eventually("ball 2", () -> Level.ballNumber == 2);
        Level.points = 50000;
        Phone.hold(-2, 300);
        Phone.sleep(300);
        Phone.press('#');
        Phone.settle();
        // The paused position must be the one that comes back after the restart.
        int x = GameScreen2.ball.position[0];
        int y = GameScreen2.ball.position[1];
        Phone.open("SALIR");
        Phone.press(Phone.LEFT_SOFT);
        Phone.sleep(300);

        // what the first start left in memory goes, so that only the store can bring it back
        SoundPlayer.setSavedVolume(50);
        MainMenuScreen.soundEnabled = true;
        // -1 matches neither language, so only the store can make the index 1 again.
        Strings.languageIndex = -1;
        Pinball.scoreSource.reset();
        GameScreen2.resetGame();
        Level.phase = 0;
        Phone.start("file");
        assertEquals(60, SoundPlayer.savedVolume);
        assertFalse(MainMenuScreen.soundEnabled);
        assertEquals(1, Strings.languageIndex);
        assertEquals("XYZ", ((ScoreEntry) Pinball.scoreSource.entries.elementAt(2)).name);
        assertTrue(GameScreen2.isRunning());
        // loaded marks a game read from the store and held still: the ball's y must not change
        // after CONTINUE until a key is pressed on the table.
        assertTrue("waits for a key", GameScreen2.loaded);
        assertEquals(2, Level.ballNumber);
        assertEquals(50000, Level.points);
        assertEquals(x, GameScreen2.ball.position[0]);
        assertEquals(y, GameScreen2.ball.position[1]);
        assertEquals("BOLA 2", BallScoreDisplay.hintLabel.text);
        Phone.toMenu();
        assertEquals("CONTINUAR", Phone.selectedText());
        Phone.press('5');
        assertEquals(2, Pinball.phase);
        Phone.sleep(300);
        assertEquals("still", y, GameScreen2.ball.position[1]);
        // A key on the table clears loaded, so play can resume.
        Phone.press('4');
        assertFalse(GameScreen2.loaded);
    }
}
