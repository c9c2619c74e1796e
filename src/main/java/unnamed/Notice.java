package unnamed;

public final class Notice {
    public String label;
    public int code;
    public int level;

    public Notice(int code, String text, int x, int level) {
        this.code = code;
        this.label = text;
        this.level = level;
    }
}
