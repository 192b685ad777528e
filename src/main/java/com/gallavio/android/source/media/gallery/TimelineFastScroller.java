package com.gallavio.android.source.media.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;

/**
 * Vertical fast scroller for the timeline. The scroller fades in while the
 * content is scrolled or the handle is dragged, fades out after a cool down,
 * and is shown only when the content is more than twice as tall as the view.
 */
public class TimelineFastScroller extends CustomVerticalRecyclerViewFastScroller {
    /**
     * The scroller shows only when the scroll range exceeds twice the view height. For example, a
     * 800 px view needs more than 1600 px of content.
     */
    private static final int SCROLLER_APPEARANCE_FACTOR = 2;
    /**
     * ClipDrawable levels run from 0 to 10000, so 9000 shows the left 90% of the handle
     * background.
     */
    private static final int CLIP_LEVEL = 9000;

    private static final int FADEOUT_COOL_DOWN_MS = 2000;
    /**
     * Vertical scroll steps of 10 px or less do not wake the scroller, so small jitters keep it
     * hidden.
     */
    private static final int SCROLL_PROGRESS_DELTA = 10;

    private final LinearLayout mScrollWrapper;

    /**
     * Kept as a single instance so removeCallbacks can cancel a pending post of it.
     */
    private final Runnable fadeOutAction = new Runnable() {
        @Override
        public void run() {
            startTimeFrameFadeOut();
            startFadeOutAnimation();
        }
    };

    private final Runnable fadeInAction = new Runnable() {
        @Override
        public void run() {
            startFadeInAnimation();
        }
    };
    /**
     * Touch listener for the scroll handle: dragging the handle fades the
     * scroller in and scrolls the content, releasing it schedules the fade out.
     */
    private class TimeLineHandleOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    break;

                // Dragging the handle
                case MotionEvent.ACTION_MOVE:
                    // Fade in only from full transparency. Cancelling the pending fade out stops
                    // it hiding the scroller during a drag.
                    if(Float.compare(getAlpha(), 0.0F) == 0) {
                        post(fadeInAction);
                    }
                    removeCallbacks(fadeOutAction);

                    float progress = getScrollProgress(event);
                    TimelineFastScroller.this.scrollTo(progress, true);
                    break;

                // The handle is released
                case MotionEvent.ACTION_UP:
                    // With setBarsVisibleIfNeeded true, the fade out is posted at once; otherwise
                    // it waits 2 s.
                    if(setBarsVisibleIfNeeded(event)) {
                        // Make sure that transition to fade out is scheduled
                        post(fadeOutAction);
                    } else {
                        // Schedule the fade out with a time delay
                        postDelayed(fadeOutAction, FADEOUT_COOL_DOWN_MS);
                    }
                    break;
            }
            // Every handle event is consumed.
            return true;
        }
    }

    /* Public interface */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public TimelineFastScroller(Context context) {
        super(context);

        ClipDrawable scrollHandleDrawable = new ClipDrawable(
                getResources().getDrawable(R.drawable.timeline_scroll_handle_background),
                Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        scrollHandleDrawable.setLevel(CLIP_LEVEL);

        mHandle.setBackground(scrollHandleDrawable);
        mHandle.setOnTouchListener(new TimeLineHandleOnTouchListener());

        mScrollWrapper = (LinearLayout) findViewById(R.id.timeline_scroll_handle_wrapper);

        // resets the custom touch listener
        setOnTouchListener(null);

        // Force this view to be visible
        setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.lay_timeline_fastscroller;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Y moves up by half the handle height, then clamps to the bar's top and bottom, so the
        // handle centre follows the finger. For example, a 40 px handle touched at y=300 gives
        // 280.
        MotionEvent rawEv = ev;
        ev = normalizeEventForHandle(ev);
        // A down outside the handle is not consumed, so the gesture goes to views below. Move and
        // up go straight to the handle's listener without a hit test.
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Return true if the down event was on the handle
                return isEventInHitRect(rawEv);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                return mHandle.dispatchTouchEvent(ev);
        }

        // Explicitly return true if event wasn't caught by first two cases
        return true;
    }

    @Override
    public void setRecyclerView(RecyclerView recyclerView) {
        super.setRecyclerView(recyclerView);
        // Add scroll listener to recyclerView, so that we can fade out / in
        // the scroll bar whenever the user scrolls.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each larger scroll restarts the 2 s fade-out countdown. It fades in only if
                // fully transparent.
                if (Math.abs(dy) > SCROLL_PROGRESS_DELTA) {
                    if (Float.compare(getAlpha(), 0.0F) == 0) {
                        post(fadeInAction);
                    }
                    removeCallbacks(fadeOutAction);
                    postDelayed(fadeOutAction, FADEOUT_COOL_DOWN_MS);
                }
            }
        });
        
        // Re-checked on every layout pass, so the scroller appears or hides as content height
        // changes.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkIfNeededToShowScroller();
            }
        });
    }
    @Override
    public void onSimpleScroll(int dy) {
        switch(dy) {
            case RecyclerView.SCROLL_STATE_IDLE:
                startTimeFrameFadeOut();
                break;

            case RecyclerView.SCROLL_STATE_SETTLING:
            case RecyclerView.SCROLL_STATE_DRAGGING:
                startTimeFrameFadeIn();
                break;
        }
        updateSectionMessage();
    }

    @Override
    protected void animationOnScrollTo() {
        startTimeFrameFadeIn();
    }

    @Override
    protected View getScrollBucket() {
        return mScrollWrapper;
    }
    /* Private interface */

    /**
     * Checks if the container should be visible or not
     */
    private void checkIfNeededToShowScroller() {
        if (mRecyclerView != null) {
            if (mRecyclerView.computeVerticalScrollRange() > mRecyclerView.getHeight()*SCROLLER_APPEARANCE_FACTOR) {
                mScrollWrapper.setVisibility(View.VISIBLE);
            } else {
                mScrollWrapper.setVisibility(View.GONE);
            }
        }
    }
    private boolean isEventInHitRect(MotionEvent ev) {
        Rect hitRect = new Rect();
        mHandle.getHitRect(hitRect);

        // getHitRect is in the handle's parent coordinates. Subtracting the scroll bucket's
        // position maps the event into that space.
        return hitRect.contains((int)(ev.getX() - (getScrollBucket()).getX()),
                (int)(ev.getY() - (getScrollBucket()).getY()));
    }

    private MotionEvent normalizeEventForHandle(MotionEvent ev) {
        float halfHandleHeight = mHandle.getHeight() / 2;
        float normalizedY = ev.getY() - halfHandleHeight;
        if (normalizedY < mBar.getTop()) {
            normalizedY = mBar.getTop();
        } else if (normalizedY > mBar.getBottom()) {
            normalizedY = mBar.getBottom();
        }

        return MotionEvent.obtain(ev.getDownTime(),
                ev.getEventTime(),
                ev.getAction(),
                ev.getX(),
                normalizedY,
                ev.getMetaState());
    }
}
