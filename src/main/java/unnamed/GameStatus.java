/*
 * Shows the screen after a game, where the player picks three initials for the high-score table.
 * onShow resets them to AAA and pops the screen at once when rankOf gives 0. handleKeys changes
 * the letter at the cursor, moves the cursor, or submits the entry with the initials as its name
 * and pops the screen. paint draws the title, the score, the letters and a cursor bar that blinks
 * by advance's clock. rating maps points to one of four strings.
 */
package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import javax.microedition.lcdui.Graphics;

/**
 * After a game: the points and the player's three initials for the high-score table.
 */
public final class GameStatus extends Entity {
    public ScoreEntry scoreEntry = new ScoreEntry(0);
    public char[] initials = new char[] { 'A', 'A', 'A' };
    public int cursor = 0;
    private int blink = 0;
    private static final int[] ratingFloors = { 7500000, 3000000, 1000000, 0 };

    // strings 37-40: the rating from the best to the least
    public static final String rating(int points) {
        int i = 0;
        // The floors fall and end at 0, so points of 0 or more stop by index 3. For example,
        // 5000000 is below 7500000 but not below 3000000, so it stops at 1 and gives string 38.
        while (points < ratingFloors[i])
            i++;
        return Strings.getString(37 + i);
    }

    public final void advance() {
        // Counts ms modulo 1000; paint shows the cursor bar during the first half of each second.
        blink = (blink + Pinball.frameMillis) % 1000;
    }

    // shown once the summary ends: a score too low for the table goes straight back to the menu
    public final void onShow() {
        initials = new char[] { 'A', 'A', 'A' };
        cursor = 0;
        if (Pinball.scoreSource.rankOf(scoreEntry) == 0)
            MainMenuScreen.instance.popScreen();
    }

    public final boolean handleKeys(int keys, int digit) {
        // Bit 1 steps the letter forward, wrapping Z to A; bit 8 steps it back, wrapping A to Z.
        if ((keys & 1) != 0)
            initials[cursor] = initials[cursor] == 'Z' ? 'A' : (char) (initials[cursor] + 1);
        if ((keys & 8) != 0)
            initials[cursor] = initials[cursor] == 'A' ? 'Z' : (char) (initials[cursor] - 1);
        // The cursor stays within 0 to 2: bits 2 and 4 are ignored at the ends.
        if ((keys & 2) != 0 && cursor > 0)
            cursor--;
        if ((keys & 4) != 0 && cursor < initials.length - 1)
            cursor++;
        // Bit 0x10 or bit 0x200 submits the initials.
        if ((keys & 0x210) != 0) {
            scoreEntry.name = new String(initials);
            Pinball.scoreSource.submit(scoreEntry);
            MainMenuScreen.instance.popScreen();
        }
        // Reports the keys as used when any bit handled here is set: 0x21f is 1, 2, 4, 8, 0x10 and
        // 0x200 together.
        return (keys & 0x21f) != 0;
    }

    public final void onHide() {
    }

    public final void paint(Graphics g) {
        BitmapFont font = MainMenuScreen.mainFont;
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        drawCentred(g, font, Strings.getString(41), bounds.y + 16);
        drawCentred(g, MainMenuScreen.titleFont, Pinball.formatScore(scoreEntry.score), bounds.y + 40);
        int width = font.maxGlyphWidth + 4;
        // Centres the row of letter cells, each maxGlyphWidth + 4 wide.
        int x = (GameScreen.screenWidth - width * initials.length) / 2;
        int y = bounds.y + 64;
        for (int i = 0; i < initials.length; i++)
            font.drawText(g, String.valueOf(initials[i]), x + i * width, y, bounds);
        if (blink < 500) {
            g.setColor(MainMenuScreen.highlightColor);
            g.fillRect(x + cursor * width, y + font.getHeight() + 1, width - 2, 2);
        }
    }

    private final void drawCentred(Graphics g, BitmapFont font, String text, int y) {
        font.drawText(g, text, (GameScreen.screenWidth - font.measureText(text).width) / 2, y, bounds);
    }
}
