/*
 * Stand-in for the danoz RecyclerView fast scroller (see VerticalScrollBoundsProvider): the scroll progress (0..1)
 * of a list, and the one a touch on the scroller asks for.
 */
package xyz.danoz.recyclerviewfastscroller.calculation.progress;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public interface TouchableScrollProgressCalculator {

    float calculateScrollProgress(RecyclerView recyclerView);

    float calculateScrollProgress(MotionEvent event);
}
