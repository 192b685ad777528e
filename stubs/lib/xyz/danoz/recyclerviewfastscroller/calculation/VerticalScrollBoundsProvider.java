/*
 * Stand-in for the danoz RecyclerView fast scroller (xyz.danoz:recyclerviewfastscroller; the served 0.1.3 is built on
 * the old support RecyclerView and can't take AndroidX's): a small working replacement written for AndroidX.
 * The vertical span, in the scroller's coordinates, that the handle may travel.
 */
package xyz.danoz.recyclerviewfastscroller.calculation;

public class VerticalScrollBoundsProvider {

    private final float minimumScrollY;
    private final float maximumScrollY;

    public VerticalScrollBoundsProvider(float minimumScrollY, float maximumScrollY) {
        this.minimumScrollY = minimumScrollY;
        this.maximumScrollY = maximumScrollY;
    }

    public float getMinimumScrollY() {
        return minimumScrollY;
    }

    public float getMaximumScrollY() {
        return maximumScrollY;
    }
}
