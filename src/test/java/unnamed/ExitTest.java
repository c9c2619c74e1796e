/*
 * Checks the exit dialog: the right soft key closes it back to the main menu, and the left soft
 * key quits and leaves exactly one saved record in the "pinball" store.
 */
package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
    @Test
    public void confirmationStaysOrQuitsSaving() throws Exception {
        Phone.start("memory");
        Phone.toMenu();
        Entity main = Pinball.menu.topScreen;
        Phone.open("EXIT");
        assertSame(MainMenuScreen.dialogPanel, Pinball.menu.topScreen);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertSame(main, Pinball.menu.topScreen);
        Phone.open("EXIT");
        Phone.press(Phone.LEFT_SOFT);
        // Waits 200 ms after the quit before opening the store.
        Phone.sleep(200);
        RecordStore store = RecordStore.openRecordStore("pinball", false);
        assertEquals("state saved", 1, store.getNumRecords());
        store.closeRecordStore();
    }
}
