package unnamed;

public interface LayoutListener {
    void onAttach(Entity source, Cell target);
}
