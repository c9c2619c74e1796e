/*
 * Runs the game: startApp starts one thread, which loads the saved record, the strings, the math
 * tables and the screens, then loops frames of about 40 ms. Each frame ticks the title, the menu
 * or the table by phase, plays any pending sound and repaints the current screen. The static
 * fields are shared with the other classes: frameMillis and deltaTime give each frame's length,
 * and menu and game are the two screens that setMode switches between. saveState writes one record
 * in the order strings, menu, high scores, game, and run reads it back in that same order, so the
 * two must change together.
 */
package com.crazycorporation.j2me.pinball;

import com.crazycorporation.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import unnamed.BallScoreDisplay;
import unnamed.FixedMath;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.HighScores;
import unnamed.MainMenuScreen;
import unnamed.SoundPlayer;
import unnamed.Strings;
import unnamed.Tracks;

public final class Pinball extends Application implements Runnable {
    public static Pinball engine;
    // 0 title, 1 menu, 2 table
    public static int phase = 0;
    // the last frame's length: in ms, and in 16.16 seconds
    public static int frameMillis = 0;
    public static int deltaTime = 0;
    public static int menuTrack = 0;
    public static Tracks sound = new Tracks();
    public static HighScores scoreSource = new HighScores();
    public static MainMenuScreen menu;
    public static GameScreen2 game;
    private static final String STORE = "pinball";
    private boolean running = false;

    protected void startApp() {
        // A second startApp while the loop runs, as after pauseApp, starts no second thread.
        if (running)
            return;
        running = true;
        engine = this;
        display = Display.getDisplay(this);
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (running)
            saveState();
        running = false;
    }

    public final void run() {
        // ready stays false until the loading below is done and the loop is about to begin.
        ready = false;
        phase = 0;
        SoundPlayer.setTracks(new String[] { "/menu.mid", "/tune1.mid", "/tune2.mid" });
        DataInputStream saved = openState();
        try {
            if (saved != null)
                Strings.readState(saved);
        } catch (Exception e) {
            // If even the first part of the record can't be read, saved becomes null, so the menu,
            // scores and game below are not read from a stream at an unknown place.
            saved = null;
        }
        Strings.loadStrings("/strings.bin");
        FixedMath.loadTables();
        GameScreen.setScale(176, 208);
        // the screens keep static state: a second start of the MIDlet in the same VM uses them as they are
        if (menu == null) {
            menu = new MainMenuScreen();
            GameScreen.setCurrentScreen(menu);
            menu.initialize();
            BallScoreDisplay.initDisplays();
            game = new GameScreen2();
        }
        display.setCurrent(GameScreen.canvas);
        if (saved != null) {
            try {
                menu.loadState(saved);
                scoreSource.load(saved);
                game.loadState(saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // the logo stays a second before the title
        pause(1000);
        setMode(0);
        SoundPlayer.queueTrack(menuTrack, true, 0);
        ready = true;

        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            frameMillis = (int) (now - last);
            // Converts ms to 16.16 seconds: a 40 ms frame gives (40 << 16) / 1000 = 2621, about
            // 0.04. The shift keeps within int for frames under about 32.7 s.
            deltaTime = (frameMillis << 16) / 1000;
            last = now;
            switch (phase) {
            case 0:
                menu.tick();
                break;
            case 1:
                menu.update();
                break;
            case 2:
                game.update();
                break;
            }
            SoundPlayer.applyPending();
            GameScreen.currentScreen.repaint();
            // Sleeps what is left of the 40 ms frame; pause raises this to 5 ms, so a frame that
            // took 50 ms still sleeps 5.
            pause(40 - (int) (System.currentTimeMillis() - now));
        }
        SoundPlayer.stop();
    }

    private static void pause(int millis) {
        try {
            // The 5 ms floor also covers zero and negative waits.
            Thread.sleep(millis > 5 ? millis : 5);
        } catch (InterruptedException e) {
        }
    }

    public final void proceed() {
        setMode(1);
    }

    public final void setMode(int mode) {
        phase = mode;
        if (mode == 2) {
            GameScreen.setCurrentScreen(game);
            return;
        }
        GameScreen.setCurrentScreen(menu);
        if (mode == 0)
            menu.showTitle();
        else
            menu.returnToMenu();
    }

    // to the menu, unless it shows already
    public final void pauseGame() {
        if (phase != 1)
            setMode(1);
    }

    public final void startGame() {
        setMode(2);
    }

    private static DataInputStream openState() {
        try {
            // With create set to false, a missing store throws, and null is returned, so a first
            // run starts from defaults.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            try {
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    // keeps the language, the settings, the high scores and a game in progress
    public static final void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Strings.writeState(out);
            menu.saveState(out);
            scoreSource.save(out);
            game.saveState(out);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // A new store gets its first record as ID 1; later saves overwrite record 1, the
                // only one openState reads.
                if (store.getNumRecords() == 0)
                    store.addRecord(data, 0, data.length);
                else
                    store.setRecord(1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a comma before each digit that has a multiple of 3 digits from itself to the end. For
     * 5000000, which has 7 digits, the commas go before i = 1 and i = 4, giving "5,000,000".
     */
    public static final String formatScore(int score) {
        String digits = Integer.toString(score);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0)
                buffer.append(',');
            buffer.append(digits.charAt(i));
        }
        return buffer.toString();
    }

    /**
     * Pads on the left only: padLeft(7, 3, '0') gives "007", and a value already as wide or wider
     * is returned as it is.
     */
    public static final String padLeft(int value, int width, char ch) {
        StringBuffer buffer = new StringBuffer(Integer.toString(value));
        while (buffer.length() < width)
            buffer.insert(0, ch);
        return buffer.toString();
    }
}
