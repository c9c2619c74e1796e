package unnamed;

public final class GameBoard extends ProportionalPanel {
    public FlowPanel flow;
    public Scroller scroller;

    public GameBoard() {
        super(1); // children side by side
        flow = new FlowPanel();
        scroller = new Scroller(2);
        super.addChild(flow, GameScreen.screenWidth - 4);
        super.addChild(scroller, 4);
        scroller.bounds.width = 4;
        scroller.viewLength = GameScreen.screenHeight;
    }

    public final void layout() {
        scroller.bounds.x = ((Scene) this).bounds.width - 4;
        super.layout();
        scroller.contentLength = flow.bounds2.height;
        flow.layout();
    }

    public final void tick() {
        super.tick();
        scroller.setOffset(-flow.scrollY);
    }

    public final boolean hitTest(int px, int py) {
        boolean r = super.hitTest(px, py);
        scroller.setOffset(-flow.scrollY);
        return r;
    }
}
