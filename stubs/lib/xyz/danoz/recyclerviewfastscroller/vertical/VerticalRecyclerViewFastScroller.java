/*
 * Stand-in for the danoz RecyclerView fast scroller (see VerticalScrollBoundsProvider): a small working vertical fast
 * scroller for an AndroidX RecyclerView. It shows a bar and a handle (from getLayoutResourceId(), found by the ids
 * scroll_bar and scroll_handle, or built in code when the layout id is 0); scrolling the list moves the handle, and a
 * touch on the scroller scrolls the list to the touched share of it.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator;
import xyz.danoz.recyclerviewfastscroller.calculation.progress.TouchableScrollProgressCalculator;
import xyz.danoz.recyclerviewfastscroller.calculation.progress.VerticalLinearLayoutManagerScrollProgressCalculator;
import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * The progress and position calculators are built only on the first onSizeChanged, from the bar's
 * top down to its bottom less the handle's height, and are never rebuilt on later size changes.
 * Before that first layout, list scrolls leave the handle where it is, and any touch reads as
 * progress 0, which scrolls the list to its first item. The section indicator is only ever given
 * the progress; setSection is not called from here.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    protected final View mBar;
    protected final View mHandle;
    private RecyclerView recyclerView;
    private SectionIndicator<?> sectionIndicator;
    private TouchableScrollProgressCalculator progressCalculator;
    private VerticalScreenPositionCalculator positionCalculator;

    public VerticalRecyclerViewFastScroller(Context context) {
        super(context);
        int layout = getLayoutResourceId();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
            mBar = findViewById(getResources().getIdentifier("scroll_bar", "id", context.getPackageName()));
            mHandle = findViewById(getResources().getIdentifier("scroll_handle", "id", context.getPackageName()));
        } else {
            mBar = new View(context);
            mHandle = new View(context);
            addView(mBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                scrollTo(getScrollProgress(event), true);
                return true;
            }
        });
    }

    protected int getLayoutResourceId() {
        return 0;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                TouchableScrollProgressCalculator calculator = getScrollProgressCalculator();
                if (calculator != null) {
                    float progress = calculator.calculateScrollProgress(list);
                    moveHandleToPosition(progress);
                    if (sectionIndicator != null) {
                        sectionIndicator.setProgress(progress);
                    }
                }
            }
        });
    }

    public void setSectionIndicator(SectionIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (getScrollProgressCalculator() == null) {
            onCreateScrollProgressCalculator();
        }
    }

    protected void onCreateScrollProgressCalculator() {
        VerticalScrollBoundsProvider bounds = new VerticalScrollBoundsProvider(mBar.getTop(), mBar.getBottom() - mHandle.getHeight());
        progressCalculator = new VerticalLinearLayoutManagerScrollProgressCalculator(bounds);
        positionCalculator = new VerticalScreenPositionCalculator(bounds);
    }

    protected TouchableScrollProgressCalculator getScrollProgressCalculator() {
        return progressCalculator;
    }

    public float getScrollProgress(MotionEvent event) {
        TouchableScrollProgressCalculator calculator = getScrollProgressCalculator();
        return calculator == null ? 0f : calculator.calculateScrollProgress(event);
    }

    public void moveHandleToPosition(float ratio) {
        if (positionCalculator != null) {
            mHandle.setY(positionCalculator.getYPositionFromScrollProgress(ratio));
        }
    }

    public void scrollTo(float ratio, boolean byTouch) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount();
            recyclerView.scrollToPosition(Math.max(0, Math.min(count - 1, (int) (ratio * count))));
        }
    }
}
