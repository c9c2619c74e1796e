/*
 * Calls the menu's building blocks directly instead of through keys: high-score ranking and
 * insertion, line breaking in a text panel, font measuring, cursor movement in an item list, and
 * string lookup by language.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuRulesTest {
    @BeforeClass
    public static void start() {
        // The MIDlet starts once for the whole class, so static state such as
        // Strings.languageIndex is shared by all tests; the language test puts it back to 0.
        Phone.start("memory");
    }

    @Test
    public void highScoresKeepEightHighestFirstAndRank() {
        HighScores scores = new HighScores();
        // 4,000,000 falls below the fifth default, 4,685,000, and above the sixth, 3,012,500,
        // hence rank 6. Rank 0 means the score does not enter the table.
        assertEquals("between 4,685,000 and 3,012,500", 6, scores.rankOf(new ScoreEntry(4000000)));
        assertEquals("above all", 1, scores.rankOf(new ScoreEntry(20000000)));
        assertEquals("a tie with the last does not rank", 0, scores.rankOf(new ScoreEntry(750000)));
        ScoreEntry entry = new ScoreEntry(5000000);
        entry.name = "ABC";
        // 5,000,000 goes in at index 4, right after 6,125,000. The list stays at eight, so 750,000
        // drops off and 1,450,000 moves to index 7.
        scores.submit(entry);
        assertEquals(8, scores.entries.size());
        assertSame(entry, scores.entries.elementAt(4));
        assertEquals(1450000, ((ScoreEntry) scores.entries.elementAt(7)).score);
        assertTrue(scores.namesText().startsWith("SLG\nSLG\nSLG\nSLG\nABC\n"));
    }

    @Test
    public void flowPanelBreaksLinesWhenFullAndAtNewlines() {
        FlowPanel panel = new FlowPanel();
        // Fonts.main glyphs are 5 wide with no letter spacing, so AAA takes 15. AAA, a space and
        // BBB (15) together exceed the width of 30, so BBB must start a new row.
        panel.bounds.width = 30;
        panel.lineSpacing = 10;
        panel.addText(Fonts.main, "AAA BBB\nCC");
        panel.layout();
        int[] rows = new int[3];
        for (int i = 0; i < 3; i++)
            rows[i] = ((Cell) panel.children.elementAt(i)).bounds.y;
        assertEquals(0, rows[0]);
        assertTrue("BBB does not fit after AAA", rows[1] > rows[0]);
        assertTrue("CC follows a newline", rows[2] > rows[1]);
        // Three rows at a lineSpacing of 10 give a content height of 30.
        assertEquals(30, panel.contentBounds.height);
    }

    @Test
    public void bitmapFontMeasuresGlyphsSpacesAndFixedSpacing() {
        BitmapFont font = Fonts.main;
        assertEquals(0, font.letterSpacing);
        Rect size = font.measureText("AB C");
        // Each glyph measures 5 wide and 7 high. The space adds spaceWidth instead of a glyph
        // width, and letterSpacing 0 adds nothing between letters.
        assertEquals(5 + 5 + font.spaceWidth + 5, size.width);
        assertEquals(7, size.height);
        // ~ has no glyph, so A~ measures as A alone.
        assertEquals("no glyph, no width", 5, font.measureText("A~").width);
        // measureSpaced gives every character the fixed step passed in, here 8, whatever the glyph
        // widths are.
        assertEquals(3 * 8, font.measureSpaced("ABC", 8).width);
    }

    @Test
    public void itemListSkipsTitlesAndHiddenItems() {
        ItemListScreen list = new ItemListScreen();
        Cell title = new Cell(false);
        Cell hidden = new Cell(true);
        hidden.hidden = true;
        Cell first = new Cell(true);
        Cell last = new Cell(true);
        list.addItem(title);
        list.addItem(hidden);
        list.addItem(first);
        list.addItem(last);
        // From -1, the next selectable item is found by skipping the title, which is not
        // selectable, and the hidden item.
        list.selectedIndex = -1;
        list.selectNextItem();
        assertSame(first, list.getSelectedItem());
        list.selectPreviousItem();
        // Going back from the first selectable item wraps round to the last item, not to the title
        // or the hidden one.
        assertSame("wraps round past the title", last, list.getSelectedItem());
        list.selectNextItem();
        assertSame(first, list.getSelectedItem());
    }

    @Test
    public void stringsInTheLanguageAndTheErrorText() {
        Strings.languageIndex = 1;
        assertEquals("OPCIONES", Strings.getString(5));
        Strings.languageIndex = 0;
        assertEquals("OPTIONS", Strings.getString(5));
        // Index 5 reads OPCIONES in language 1 and OPTIONS in language 0. Both stringCount and -1
        // lie outside the table and give the fixed error text.
        assertEquals("XX LANGUAGE ERROR XX", Strings.getString(Strings.stringCount));
        assertEquals("XX LANGUAGE ERROR XX", Strings.getString(-1));
    }
}
