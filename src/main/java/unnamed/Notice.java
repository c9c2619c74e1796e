/*
 * Plain record of a code, a label text and a countdown value; x is not kept.
 */
package unnamed;

public final class Notice {
    public String label;
    public int code;
    public int timeLeft;

    public Notice(int code, String text, int x, int timeLeft) {
        this.code = code;
        this.label = text;
        this.timeLeft = timeLeft;
    }
}
