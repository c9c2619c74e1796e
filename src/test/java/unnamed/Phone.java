package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;
import com.crazycorporation.j2me.pinball.Pinball;

import java.io.File;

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
        // Cleared first, so that the wait below sees this start's ready and not an earlier one's.
        Application.ready = false;
        // The system class loader puts the MIDlet's classes in the test's own loader, so the tests
        // read and set its statics directly.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/test-classes/pinball.jad", "--rms", rms, "com.crazycorporation.j2me.pinball.Pinball" });
        waitFor(() -> Application.ready, 10000);
    }

    // a store of records kept in files under a home of the test's own, empty at first
    public static void useFileStore() {
        // nanoTime gives each call a new home, so each store starts empty.
        File home = new File("target/phone-home-" + System.nanoTime());
        home.mkdirs();
        // Set before start, so the file store of the next start lives under this home.
        System.setProperty("user.home", home.getAbsolutePath());
    }

    public static void down(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    public static void up(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    public static void press(int key) {
        // 60 ms down and 120 ms idle, so each press reaches the game as its own down and up before
        // the next key.
        hold(key, 60);
        sleep(120);
    }

    public static void hold(int key, int millis) {
        down(key);
        sleep(millis);
        up(key);
    }

    // waits for the menu's tweened transition to end
    public static void settle() {
        // The 150 ms first lets a new transition begin, so a state of 1 left from before does not
        // end the wait at once.
        sleep(150);
        waitFor(() -> MainMenuScreen.transitionState == 1, 3000);
    }

    public static String selectedText() {
        // Holds only while the top screen is an item list.
        return text(((ItemListScreen) Pinball.menu.topScreen).getSelectedItem());
    }

    // what a menu item reads: its label, or the first label in its group
    public static String text(Cell item) {
        Scene content = item.content;
        // Content that is not a label reads as empty.
        return content instanceof Label ? ((Label) content).text.trim() : "";
    }

    public static String title() {
        return text((Cell) ((ItemListScreen) Pinball.menu.topScreen).items.elementAt(0));
    }

    // the words a text panel shows, joined
    public static String words(FlowPanel panel) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < panel.children.size(); i++)
            buffer.append(((Label) ((Cell) panel.children.elementAt(i)).content).text);
        return buffer.toString();
    }

    // moves the cursor down to the item that reads text, and opens it
    public static void open(String text) {
        // At most 8 steps down; if the text is never reached, 5 still opens whatever is selected.
        for (int i = 0; i < 8 && !selectedText().equals(text); i++)
            press('8');
        press('5');
        settle();
    }

    // a key on the title: the main menu once its items are in
    public static void toMenu() {
        press('5');
        settle();
    }

    // from the title through the menu's new game and the tune choice to the table's attract phase
    public static void toTable() {
        toMenu();
        open("NEW GAME");
        open("YES");
        waitFor(() -> Pinball.phase == 2, 3000);
    }

    // 5 on the table: ball 1 waits in the plunger lane
    public static void startBall() {
        press('5');
        waitFor(() -> Level.phase == 2, 3000);
    }

    // the ball falls out below the table
    public static void drain() {
        // 8 pixels below the table's height, shifted into 16.16 fixed point.
        GameScreen2.ball.position[1] = (Board.height + 8) << 16;
    }

    // a game on the table with these points ends as its last ball drains
    public static void lastBallDrains(int points) {
        toTable();
        startBall();
        Level.points = points;
        // With one ball left, this drain ends the game.
        Level.ballsLeft = 1;
        drain();
        eventually("game over", () -> Level.phase == 3);
    }

    public interface Condition {
        boolean holds();
    }

    public static void eventually(String what, Condition condition) {
        // Fails after 5 seconds with the name of what was awaited.
        if (!waitFor(condition, 5000))
            throw new AssertionError(what);
    }

    public static boolean waitFor(Condition condition, int millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // Polls every 20 ms and gives up only once the deadline has passed.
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
