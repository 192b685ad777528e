/*
 * Stand-in for the danoz RecyclerView fast scroller (see VerticalScrollBoundsProvider): progress of a vertical list
 * from its last fully shown item, and of a touch from its Y between the bounds; both clamped to 0..1.
 */
package xyz.danoz.recyclerviewfastscroller.calculation.progress;

import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;

public class VerticalLinearLayoutManagerScrollProgressCalculator implements TouchableScrollProgressCalculator {

    private final VerticalScrollBoundsProvider bounds;

    public VerticalLinearLayoutManagerScrollProgressCalculator(VerticalScrollBoundsProvider bounds) {
        this.bounds = bounds;
    }

    @Override
    public float calculateScrollProgress(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager) || manager.getItemCount() == 0) {
            return 0f;
        }
        int last = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
        return clamp((float) last / (manager.getItemCount() - 1 == 0 ? 1 : manager.getItemCount() - 1));
    }

    @Override
    public float calculateScrollProgress(MotionEvent event) {
        float min = bounds.getMinimumScrollY();
        float span = bounds.getMaximumScrollY() - min;
        return span <= 0 ? 0f : clamp((event.getY() - min) / span);
    }

    private static float clamp(float progress) {
        return Math.max(0f, Math.min(1f, progress));
    }
}
