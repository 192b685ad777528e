/*
 * Stand-in for the danoz RecyclerView fast scroller (see VerticalScrollBoundsProvider): maps a scroll progress
 * (0..1) to the handle's Y within the bounds.
 */
package xyz.danoz.recyclerviewfastscroller.calculation.position;

import xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;

public class VerticalScreenPositionCalculator {

    private final VerticalScrollBoundsProvider bounds;

    public VerticalScreenPositionCalculator(VerticalScrollBoundsProvider bounds) {
        this.bounds = bounds;
    }

    public float getYPositionFromScrollProgress(float progress) {
        float min = bounds.getMinimumScrollY();
        return Math.max(min, min + progress * (bounds.getMaximumScrollY() - min));
    }
}
