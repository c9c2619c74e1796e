package unnamed;

public final class ScoreEntry {
    public int score;
    public String name;

    public ScoreEntry(int score) {
        this.score = score;
        this.name = "";
    }

    // negative when this entry stands higher in the table
    public final int compareTo(ScoreEntry other) {
        return other.score - score;
    }
}
