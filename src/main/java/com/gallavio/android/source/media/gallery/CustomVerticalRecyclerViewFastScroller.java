/*
 * Vertical fast scroller for a RecyclerView. It turns a drag along its bar into an adapter
 * position rounded down to the start of a row, fades itself in and out, and shows the section of
 * the first visible item in a title indicator. Touch events go through FastScrollerOnTouchListener
 * and the inner progress calculator into scrollTo. The inner calculator also turns the list's own
 * scroll state into a progress clamped to 0..1, which moveHandleToPosition converts into a handle
 * Y. Both calculators stay null until sizing builds them from the bar and handle geometry, so the
 * handle does not move before the first layout. setRecyclerView must run before a drag can scroll
 * anything.
 */
package com.gallavio.android.source.media.gallery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gallavio.android.activities.adapter.SectionItem;

import xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator;
import xyz.danoz.recyclerviewfastscroller.calculation.progress.TouchableScrollProgressCalculator;
import xyz.danoz.recyclerviewfastscroller.calculation.progress.VerticalLinearLayoutManagerScrollProgressCalculator;
import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class CustomVerticalRecyclerViewFastScroller extends VerticalRecyclerViewFastScroller {

    private static final String TAG_LOG = "CustomVerticalRecyclerViewFastScroller";

    /**
     * Columns per row assumed for layout managers that have no span count.
     */
    private static final int DEFAULT_COLS_COUNT = 1;
    private static final int FADE_IN_ANIMATION_DURATION = 600;
    private static final int FADE_OUT_ANIMATION_DURATION = 600;
    private static final int NORMALIZE_DELIMITERS_COUNT = 2;

    /**
     * Pixels kept free below the handle's lowest position, and also the tolerance that counts a
     * released touch as being at either end of the bar.
     */
    private static final int SCROLLBAR_PADDING = 10;

    private CustomSectionTitleIndicator mSectionIndicator;
    protected RecyclerView mRecyclerView;
    /**
     * Smoothed offset and range used by getProgressPercent. setRecyclerView seeds them unscaled,
     * and each progress computation replaces them with values scaled by the column count.
     */
    private float mPreviousScrollOffset;
    private float mPreviousScrollRange;
    /**
     * Only controls showing the section indicator; hiding it happens whatever this flag is.
     */
    private boolean mIsSectionIndicatorShown;
    private FastScrollerContainer fastScrollerContainer;
    private VerticalScreenPositionCalculator mScreenPositionCalculator;
    private VerticalSGLMScrollProgressCalculator mScrollProgressCalculator;

    public CustomVerticalRecyclerViewFastScroller(Context context) {
        super(context);
        setOnTouchListener(new FastScrollerOnTouchListener());
        // The scroller starts fully transparent, and the first fade-in brings it up.
        setAlpha(getStartAlpha());
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setFastScrollerContainer(FastScrollerContainer fastScrollerContainer) {
        this.fastScrollerContainer = fastScrollerContainer;
    }

    @Override public void moveHandleToPosition(float ratio) {

        // Calculators exist only after sizing, and a negative ratio leaves the handle where it is.
        if(mScreenPositionCalculator != null) {
            if (ratio >= 0.0f) {
                moveHandleToY(mScreenPositionCalculator.getYPositionFromScrollProgress(ratio));
            }
        }
    }

    protected View getScrollBucket() {
        return mHandle;
    }

    @Override
    protected TouchableScrollProgressCalculator getScrollProgressCalculator() {
        return mScrollProgressCalculator;
    }

    @Override protected void onCreateScrollProgressCalculator() {
        createProgressAndPositionCalculator(createBoundsProvider());
    }

    private void createProgressAndPositionCalculator(VerticalScrollBoundsProvider boundsProvider) {
        mScrollProgressCalculator = new VerticalSGLMScrollProgressCalculator(boundsProvider);
        mScreenPositionCalculator = new VerticalScreenPositionCalculator(boundsProvider);
    }

    private VerticalScrollBoundsProvider createBoundsProvider() {
        // The handle's top may go no lower than the higher of the bar's and the view's bottom,
        // minus the handle height and padding. Example: bar bottom 1000, view bottom 950, handle
        // 80 gives 950 - 80 - 10 = 860.
        final int bottom = Math.min(mBar.getBottom(), getBottom()) - mHandle.getHeight() - SCROLLBAR_PADDING;
        return new VerticalScrollBoundsProvider(mBar.getTop(), bottom);
    }

    private VerticalScrollBoundsProvider createDefaultBoundsProvider() {
        // Used on first sizing, once the handle has been laid out. The view's bottom is also
        // reduced by the host's toolbar height when a container and a toolbar are both present.
        float bottom = getBottom() - SCROLLBAR_PADDING - mHandle.getHeight();
        if(fastScrollerContainer != null) {
            final View toolbar = fastScrollerContainer.getToolbarView();
            if(toolbar != null) {
                bottom -= toolbar.getHeight();
            }
        }

        return new VerticalScrollBoundsProvider(mBar.getTop(), bottom);
    }

    public void setRecyclerView(final RecyclerView rv) {
        super.setRecyclerView(rv);
        mRecyclerView = rv;
        // Seeds the smoothing in getProgressPercent, so the first average starts from the list's
        // current state rather than from 0.
        mPreviousScrollOffset = rv.computeVerticalScrollOffset();
        mPreviousScrollRange = rv.computeVerticalScrollRange();
    }

    @Override protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A real resize (oldH is 0 only on first sizing) rebuilds the calculators at once and
        // shifts the handle. Otherwise the calculators wait for the handle's next layout, because
        // the handle's height feeds the lower bound.
        if (oldH != h  && oldH != 0) {
            onCreateScrollProgressCalculator();
            translateHandleY(oldH - h);
        } else {
            mHandle.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    createProgressAndPositionCalculator(createDefaultBoundsProvider());
                    // Removing itself makes the listener one-shot, so later handle layouts do not
                    // rebuild the bounds.
                    mHandle.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    public void setSectionIndicator(SectionIndicator sectionIndicator) {
        super.setSectionIndicator(sectionIndicator);
        // The cast means only a CustomSectionTitleIndicator may be passed; any other
        // SectionIndicator throws ClassCastException.
        mSectionIndicator = (CustomSectionTitleIndicator) sectionIndicator;
    }

    @Override public void scrollTo(float ratio, boolean byTouch) {
        // With no list attached there is nothing to scroll, so drags before setRecyclerView do
        // nothing.
        if (mRecyclerView == null) {
            return;
        }
        final int colsCount = getColumnsCount(mRecyclerView);
        // Jumps to the row-aligned position without smooth scrolling, then refreshes the section
        // title and keeps the scroller faded in.
        mRecyclerView.scrollToPosition(getItemPositionFromProgress(ratio, colsCount));
        updateSectionMessage();
        animationOnScrollTo();
    }

    /**
     * Takes RecyclerView scroll states. An idle list hides the indicator and fades the scroller
     * out, while a dragging or settling list shows the indicator and fades the scroller in. The
     * section title is refreshed for every state, including unknown ones.
     */
    public void onSimpleScroll(int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                startTimeFrameFadeOut();
                startFadeOutAnimation();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                startTimeFrameFadeIn();
                startFadeInAnimation();
                break;
            default:
                break;
        }
        updateSectionMessage();
    }

    public void setSectionIndicatorShown(boolean mIsSectionIndicatorShown) {
        this.mIsSectionIndicatorShown = mIsSectionIndicatorShown;
    }

    protected void animationOnScrollTo() {
        startTimeFrameFadeIn();
        startFadeInAnimation();
    }

    protected float getStartAlpha() {
        return 0.0F;
    }

    /**
     * Hides the section indicator at once, without a fade.
     */
    protected void startTimeFrameFadeOut() {
        if (mSectionIndicator != null) {
            mSectionIndicator.setViewGone();
        }
    }

    protected void startTimeFrameFadeIn() {
        // The indicator is shown only after setSectionIndicatorShown(true).
        if (mIsSectionIndicatorShown) {
            if (mSectionIndicator != null) {
                mSectionIndicator.setViewVisible();
            }
        }
    }

    protected void startFadeInAnimation() {
        if (isFadeInAnimationAllowed()) {
            final float startAlpha = getVisibleAlpha();
            this.clearAnimation();
            // Starting from the alpha currently on screen lets a fade-in interrupt a running
            // fade-out without a jump. AlphaAnimation is multiplied by the view's alpha property, so
            // that property is set to 1 first, and the view is made visible because a GONE view is
            // not drawn and its animation would never start.
            setAlpha(1f);
            setVisibility(View.VISIBLE);
            Animation a = new AlphaAnimation(startAlpha, 1f);
            a.setInterpolator(new DecelerateInterpolator());
            a.setDuration(FADE_IN_ANIMATION_DURATION);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override public void onAnimationEnd(Animation animation) {
                    setAlpha(1f);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(a);
        }
    }

    /**
     * Returns the alpha actually drawn: the view's alpha times the alpha of the animation now
     * running. Example: view alpha 1 and a fade-out currently at 0.3 give 0.3, so the next fade-in
     * starts from 0.3 instead of snapping to full.
     */
    private float getVisibleAlpha() {
        final Animation running = getAnimation();
        if (running == null || !running.hasStarted() || running.hasEnded()) {
            return getAlpha();
        }
        final Transformation t = new Transformation();
        running.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        return getAlpha() * t.getAlpha();
    }

    protected void startFadeOutAnimation() {
        if (isFadeOutAnimationAllowed()) {
            this.clearAnimation();
            // Starts from the alpha property. After a finished fade-in this is 1, set in that
            // animation's onAnimationEnd.
            Animation a = new AlphaAnimation(this.getAlpha(), 0f);
            a.setInterpolator(new DecelerateInterpolator());
            a.setDuration(FADE_OUT_ANIMATION_DURATION);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override public void onAnimationEnd(Animation animation) {
                    // A GONE scroller is neither drawn nor touched until startFadeInAnimation
                    // makes it visible again.
                    setAlpha(0f);
                    setVisibility(View.GONE);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(a);
        }
    }

    protected void updateSectionMessage() {
        if (mSectionIndicator != null) {
            // Nothing is computed without an indicator, which also skips the adapter cast in
            // computeCurrentSection.
            onSectionComputed(computeCurrentSection());
        }
    }

    private void onSectionComputed(SectionItem.Section section) {
        if (mSectionIndicator != null) {
            if (section != null) {
                mSectionIndicator.setSection(section.toString());
            } else {
                // A null section hides the indicator rather than leaving old text on screen.
                mSectionIndicator.setViewGone();
            }
        }
    }

    private SectionItem.Section computeCurrentSection() {
        int firstVisibleItem = getMinFirstVisiblePosition();
        // The adapter must implement SectionItem; the section is looked up for the lowest
        // first-visible position.
        return ((SectionItem)mRecyclerView.getAdapter()).getItemSection(firstVisibleItem);
    }

    private int getMinFirstVisiblePosition() {
        // Stays Integer.MAX_VALUE for layout managers of other types. A linear or grid manager's
        // result is returned as it is, including RecyclerView.NO_POSITION when nothing is laid
        // out.
        int firstVisibleItem = Integer.MAX_VALUE;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Each span reports its own first visible item, and the smallest one is the item
            // nearest the top.
            int[] positions = staggeredLayoutManager.findFirstVisibleItemPositions(null);
            for (int pos : positions) {
                if (pos < firstVisibleItem) {
                    firstVisibleItem = pos;
                }
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            firstVisibleItem = lm.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            firstVisibleItem = lm.findFirstVisibleItemPosition();
        }
        return firstVisibleItem;
    }

    private void translateHandleY(float positionStartHandle) {
        // Only the size of the height change is used, so the handle moves up by that amount
        // whichever way the view resized, pinned to the bar. Example: handle at 300, change 100,
        // bar 0..1000 gives 200; a handle at 50 would go above the bar and is pinned to its top.
        float translationY = Math.abs(positionStartHandle);
        float topHandlePoint = getScrollBucket().getY() - translationY;
        float bottomHandlePoint = getScrollBucket().getY() + translationY;

        if (topHandlePoint < mBar.getTop()) {
            moveHandleToY(mBar.getTop());
        } else if (bottomHandlePoint > mBar.getBottom()){
            moveHandleToY(mBar.getBottom());
        } else {
            moveHandleToY(topHandlePoint);
        }
    }

    private void moveHandleToY(float yCoordinate) {
        this.getScrollBucket().setY(yCoordinate);
    }

    private int getItemPositionFromProgress(float progress, int colsCount) {
        // Example: progress 0.5, 101 items, 4 columns gives (int) 50.5 = 50, then 50 / 4 = 12,
        // then 12 × 4 = 48.
        int itemCount = mRecyclerView.getAdapter().getItemCount();
        // Round down to the first item of the row
        int itemPosition = (int) (progress * itemCount) / colsCount * colsCount;

        // Progress 1.0 on a count that is a multiple of the columns lands one past the end (100
        // items, 4 columns: 100 / 4 × 4 = 100), so it is pulled back to the last item.
        if (itemPosition == mRecyclerView.getAdapter().getItemCount()) {
            itemPosition = itemPosition - 1;
        }
        return itemPosition;
    }

    /**
     * A touch released within SCROLLBAR_PADDING of the bar's top shows the host's tabs bar, and
     * one near the bottom hides it. Elsewhere nothing changes, and the return value tells which
     * case happened.
     */
    protected boolean setBarsVisibleIfNeeded(MotionEvent event) {
        boolean isShowBar = false;
        if (event.getY() - SCROLLBAR_PADDING <= mBar.getTop()) {
            setToolbarVisible(true);
            isShowBar = true;
        } else if (event.getY() + SCROLLBAR_PADDING >= mBar.getBottom()) {
            setToolbarVisible(false);
            isShowBar = true;
        }
        return isShowBar;
    }

    protected void setToolbarVisible(boolean visible) {
        if (fastScrollerContainer != null) {
            fastScrollerContainer.showTabsBar(visible);
        }
    }

    private boolean isFadeInAnimationAllowed() {
        return true;
    }

    private boolean isFadeOutAnimationAllowed() {
        return true;
    }

    /**
     * Each call moves the stored offset and range halfway toward the current values, so repeated
     * calls return different results even when the list has not moved.
     */
    private float getProgressPercent(RecyclerView recyclerView, int colsCount) {
        float computeVerticalScrollOffset = (float)recyclerView.computeVerticalScrollOffset() * colsCount;
        float computeVerticalScrollExtent = (float)recyclerView.computeVerticalScrollExtent() * colsCount;
        float computeVerticalScrollRange = (float)recyclerView.computeVerticalScrollRange() * colsCount;
        // Average with the previous values to smooth the progress
        mPreviousScrollOffset = (mPreviousScrollOffset + computeVerticalScrollOffset) / 2;
        mPreviousScrollRange = (mPreviousScrollRange + computeVerticalScrollRange) / 2;
        // The result is the smoothed offset over the scrollable distance. Example: 3 columns,
        // stored offset 0 and range 3000, current offset 100, extent 500, range 1000. These scale
        // to 300, 1500 and 3000, smoothing gives 150 and 3000, and 150 / (3000 - 1500) = 0.1.
        return mPreviousScrollOffset / (mPreviousScrollRange - computeVerticalScrollExtent);
    }

    /**
     * Span count for staggered and grid managers, and 1 for any other manager, including a plain
     * LinearLayoutManager.
     */
    private int getColumnsCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int columnsPerRow;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager stagLayoutManager = (StaggeredGridLayoutManager)layoutManager;
            columnsPerRow = stagLayoutManager.getSpanCount();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            columnsPerRow = gridLayoutManager.getSpanCount();
        } else { // no any column count
            columnsPerRow = DEFAULT_COLS_COUNT;
        }
        return columnsPerRow;
    }

    /**
     * Host of the scroller. It supplies the toolbar whose height shortens the default bounds, and
     * shows or hides its tabs bar when a drag ends at either end of the bar.
     */
    public interface FastScrollerContainer {
        void showTabsBar(boolean show);

        View getToolbarView();
    }

    private class VerticalSGLMScrollProgressCalculator extends VerticalLinearLayoutManagerScrollProgressCalculator {

        /**
         * Y of the previous touch event. It starts at 0, so the first event counts as a downward
         * move.
         */
        private float oldPositionY;

        private VerticalSGLMScrollProgressCalculator(VerticalScrollBoundsProvider verticalScrollBoundsProvider) {
            super(verticalScrollBoundsProvider);
        }

        @Override
        public float calculateScrollProgress(MotionEvent event) {
            float calculateScrollProgress = super.calculateScrollProgress(event);
            // Moving down or holding still keeps the base library progress.
            if (oldPositionY<=event.getY()) {
                this.oldPositionY=event.getY();
                return calculateScrollProgress;
            } else {
                this.oldPositionY=event.getY();
                // Staggered grids keep the base progress in both directions.
                boolean proportionalLayoutFunctionAvailable = mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager;
                if (proportionalLayoutFunctionAvailable) {
                    return calculateScrollProgress;
                } else {
                    // Other managers subtract the share of items on screen when the finger moves
                    // up. Example: 12 of 600 items visible turns 0.5 into 0.48. The result is not
                    // clamped and can fall below 0.
                    float normalizeDelimiters = getElementsOnScreenCount(mRecyclerView);
                    float denominator = mRecyclerView.getAdapter().getItemCount();
                    float remain = normalizeDelimiters / denominator;
                    return calculateScrollProgress - remain;
                }
            }
        }

        /**
         * Counts visible items: last minus first plus one for a linear or grid manager, summed
         * over the spans of a staggered one, and 0 when the manager has no items.
         */
        private int getElementsOnScreenCount(RecyclerView gallery) {
            RecyclerView.LayoutManager lm = gallery.getLayoutManager();
            if (lm.getItemCount() == 0) {
                return 0;
            }
            int elementsOnScreenCount = 0;
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llManager = (LinearLayoutManager)lm;
                int firstVisibleItemPosition = llManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = llManager.findLastVisibleItemPosition();
                elementsOnScreenCount = lastVisibleItemPosition-firstVisibleItemPosition+1;
            } else {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)lm;
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                int[] firstVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                for (int i=0; i<lastVisibleItemPositions.length; i++) {
                    int lastVisibleItemPosition = lastVisibleItemPositions[i];
                    int firstVisibleItemPosition = firstVisibleItemPositions[i];
                    int v = lastVisibleItemPosition-firstVisibleItemPosition+1;
                    elementsOnScreenCount = elementsOnScreenCount + v;
                }
            }
            return elementsOnScreenCount;
        }

        @Override
        public float calculateScrollProgress(RecyclerView recyclerView) {
            int colsCount = getColumnsCount(recyclerView);
            float progress = getProgressPercent(recyclerView, colsCount);
            // Clamped to 0..1 because the smoothed ratio is not bounded by itself.
            if (progress > 1.f) {
                progress = 1.f;
            } else if (progress < 0.f) {
                progress = 0.f;
            }
            return progress;
        }
    }

    private class FastScrollerOnTouchListener implements OnTouchListener {
        /**
         * Consumes every event. A down hides the section indicator and fades in, a move inside the
         * bar scrolls the list, and an up shows the indicator if enabled, fades out and may toggle
         * the tabs bar.
         */
        @Override public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTimeFrameFadeOut();
                    startFadeInAnimation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float y = event.getY();
                    // Moves at or past the bar's ends are ignored, so the list follows the finger
                    // only within the bar.
                    if (y <= mBar.getTop() || y >= mBar.getBottom() ||
                            mRecyclerView == null) {
                        break;
                    }
                    final float ratio = getScrollProgress(event);
                    scrollTo(ratio, true);
                    break;
                case MotionEvent.ACTION_UP:
                    startTimeFrameFadeIn();
                    startFadeOutAnimation();
                    setBarsVisibleIfNeeded(event);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
