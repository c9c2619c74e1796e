package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, its classes the test's own, and presses
 * the phone's keys through the emulator's display.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    public static void start(String rms) {
        Application.ready = false;
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/test-classes/pinball.jad", "--rms", rms, "com.crazycorporation.j2me.pinball.Pinball" });
        waitFor(new Condition() {
            public boolean holds() {
                return Application.ready;
            }
        }, 10000);
    }

    public static void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        sleep(60);
        display.keyReleased(key);
        sleep(120);
    }

    public static void hold(int key, int millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        sleep(millis);
        display.keyReleased(key);
    }

    public interface Condition {
        boolean holds();
    }

    public static boolean waitFor(Condition condition, int millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                return false;
            sleep(20);
        }
        return true;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
