/*
 * Sets a FlowPanel and a 4-pixel Scroller side by side and keeps the scroller's content length and
 * offset in step with the panel's text height and scroll position.
 */
package unnamed;

public final class GameBoard extends ProportionalPanel {
    public FlowPanel text;
    public Scroller scroller;

    public GameBoard() {
        super(1); // children side by side
        text = new FlowPanel();
        scroller = new Scroller(2);
        // Weights are pixel counts summing to the screen width, so at that width the text gets
        // screenWidth - 4 and the scroller 4.
        super.addChild(text, GameScreen.screenWidth - 4);
        super.addChild(scroller, 4);
        scroller.bounds.width = 4;
        scroller.viewLength = GameScreen.screenHeight;
    }

    public final void layout() {
        scroller.bounds.x = bounds.width - 4;
        super.layout();
        // super.layout already lays out the text through onShow, so contentBounds is current here.
        scroller.contentLength = text.contentBounds.height;
        text.layout();
    }

    public final void onShow() {
        super.onShow();
        scroller.setOffset(-text.scrollY);
    }

    public final boolean handleKeys(int keys, int digit) {
        boolean handled = super.handleKeys(keys, digit);
        // The scroller is resynced after the children handle keys, since the text's scroll may
        // change then.
        scroller.setOffset(-text.scrollY);
        return handled;
    }
}
