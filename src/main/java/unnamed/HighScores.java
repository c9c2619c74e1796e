/*
 * Keeps a score table of eight entries ordered by ScoreEntry.compareTo, starting from built-in
 * defaults. submit adds an entry, sorts, drops the last one and saves game state. save and load
 * write and read an int score and a UTF name per entry in table order. load overwrites the
 * existing entries in place, so it reads exactly as many pairs as the table holds, which reset
 * sets to eight.
 */
package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class HighScores {
    public Vector entries;
    private static final int[] initialScores = {
        12500000, 10000000, 7500000, 6125000, 4685000, 3012500, 1450000, 750000
    };

    /**
     * Shell sort with halving gaps: each gap runs an insertion pass over every interleaved
     * sublist, moving an element back while it compares <= 0 to the one a gap earlier.
     */
    public static final void sort(Vector list) {
        for (int gap = list.size() / 2; gap > 0; gap /= 2) {
            for (int pointer = 0; pointer < gap; pointer++) {
                insertionPass(list, gap, pointer);
            }
        }
    }

    private static void insertionPass(Vector list, int gap, int pointer) {
        for (int j = pointer + gap; j < list.size(); j += gap) {
            // Equal elements are swapped as well, so the order among equals is not kept.
            for (int i = j; i >= gap && ((ScoreEntry) list.elementAt(i)).compareTo((ScoreEntry) list.elementAt(i - gap)) <= 0; i -= gap) {
                swap(list, i, i - gap);
            }
        }
    }

    private static void swap(Vector list, int i, int j) {
        Object temp = list.elementAt(i);
        list.setElementAt(list.elementAt(j), i);
        list.setElementAt(temp, j);
    }

    public HighScores() {
        entries = new Vector();
        reset();
    }

    public final void reset() {
        entries.setSize(0);
        for (int i = 0; i < 8; i++) {
            ScoreEntry e = new ScoreEntry(initialScores[i]);
            e.name = "SLG";
            entries.addElement(e);
        }
        // The defaults are listed high to low, but the final order is whatever compareTo gives.
        sort(entries);
    }

    public final String formatScores() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            ScoreEntry e = (ScoreEntry) entries.elementAt(i);
            buffer.append(Pinball.formatScore(e.score)).append("\n");
        }
        return buffer.toString();
    }

    public final String namesText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            ScoreEntry e = (ScoreEntry) entries.elementAt(i);
            buffer.append(e.name).append("\n");
        }
        return buffer.toString();
    }

    /**
     * Returns 0 when the last entry compares <= 0 to the given one; otherwise the 1-based index of
     * the first entry comparing greater than it.
     */
    public final int rankOf(ScoreEntry entry) {
        if (((ScoreEntry) entries.elementAt(entries.size() - 1)).compareTo(entry) <= 0) {
            return 0;
        }
        int n = entries.size();
        for (int i = 0; i < n; i++) {
            if (((ScoreEntry) entries.elementAt(i)).compareTo(entry) > 0) {
                return i + 1;
            }
        }
        return 0;
    }

    public final void submit(ScoreEntry entry) {
        int n = entries.size();
        for (int i = 0; i < n; i++) {
            ScoreEntry other;
            // An entry with the same score and name as a stored one is ignored, so resubmitting it
            // leaves the table unchanged.
            if ((other = (ScoreEntry) entries.elementAt(i)).score == entry.score && entry.name.equals(other.name)) {
                return;
            }
        }

        entries.addElement(entry);
        sort(entries);
        // The table briefly holds nine; after sorting, the last one, which may be the new entry,
        // is dropped.
        entries.removeElementAt(entries.size() - 1);
        Pinball.saveState();
    }

    public final void save(DataOutputStream stream) {
        try {
            // A write error is printed and the remaining pairs are skipped.
            for (int i = 0; i < entries.size(); i++) {
                ScoreEntry e = (ScoreEntry) entries.elementAt(i);
                stream.writeInt(e.score);
                stream.writeUTF(e.name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void load(DataInputStream stream) throws IOException {
        try {
            // Read errors are caught here, leaving the remaining entries with their previous
            // values.
            for (int i = 0; i < entries.size(); i++) {
                ScoreEntry e = (ScoreEntry) entries.elementAt(i);
                e.score = stream.readInt();
                e.name = stream.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sort(entries);
    }
}
