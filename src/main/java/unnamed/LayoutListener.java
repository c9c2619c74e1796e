/*
 * Callback a host gets when a selectable Cell inside a list Entity is activated.
 */
package unnamed;

public interface LayoutListener {
    void onActivate(Entity list, Cell item);
}
