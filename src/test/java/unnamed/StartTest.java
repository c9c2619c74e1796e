package unnamed;

import static org.junit.Assert.*;

import com.crazycorporation.j2me.pinball.Pinball;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleThenMenu() {
        Phone.start("memory");
        assertEquals(0, Pinball.phase);
        assertNotNull(Pinball.menu.background);
        Phone.press('5');
        Phone.sleep(300);
        assertEquals(1, Pinball.phase);
    }
}
