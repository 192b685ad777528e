/*
 * Stand-in for sephiroth's target tooltip library
 * (it.sephiroth.android.library.targettooltip:target-tooltip-library, not served by any registry
 * this project reaches): a small working replacement. A tooltip is a text bubble (a TextView in a
 * PopupWindow) anchored to a view; it closes on touch as its ClosePolicy says, or after its
 * timeout, or when removed, and reports to its Callback.
 *
 * The app's call sites still carry minified names; they stand for: Tooltip.a(Context, int) =
 * remove, Tooltip.b = Builder, Builder.a() = build, Tooltip.a(Context, Builder) = make,
 * TooltipView.a() = show. Builder's other members are those the app's (missing) JITTipsController
 * needs to build a tip for a view with a text and an id.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class Tooltip {

    private static final String TAG = "Tooltip";

    /** Tooltips on screen; touched only from the main thread. */
    private static final List<TooltipPopup> SHOWN = new ArrayList<>();

    private Tooltip() {
    }

    /** Where the bubble sits relative to its anchor. */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public interface Callback {
        /** Closed by a touch (fromUser; containsTouch when the touch was on the bubble) or by the timeout. */
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        /** Could not be shown: no anchor, or the anchor is not in a window. */
        void onTooltipFailed(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    public interface TooltipView {
        int getTooltipId();

        void show();

        void hide();

        boolean isShown();
    }

    /**
     * What a touch does: inside (on the bubble) or outside it, close the tooltip or not, and
     * consume the touch or let it through. By default any touch closes it, and touches outside go
     * through to the screen.
     */
    public static final class ClosePolicy {
        boolean closeInside = true;
        boolean consumeInside = true;
        boolean closeOutside = true;
        boolean consumeOutside = false;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        CharSequence text;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeTimeoutMillis;
        Callback callback;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** timeoutMillis 0 means the tooltip stays until a touch or a remove closes it. */
        public Builder closePolicy(ClosePolicy policy, long timeoutMillis) {
            this.closePolicy = policy;
            this.closeTimeoutMillis = timeoutMillis;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipPopup(context, builder);
    }

    /** Hides the tooltip with this id shown for this context; false when there is none. */
    public static boolean remove(Context context, int tooltipId) {
        TooltipPopup popup = find(context, tooltipId);
        if (popup == null) {
            return false;
        }
        popup.hide();
        return true;
    }

    private static TooltipPopup find(Context context, int tooltipId) {
        for (TooltipPopup popup : SHOWN) {
            if (popup.context == context && popup.builder.id == tooltipId) {
                return popup;
            }
        }
        return null;
    }

    private static final class TooltipPopup implements TooltipView {
        final Context context;
        final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };
        private final View.OnAttachStateChangeListener anchorDetach = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                hide();
            }
        };
        private PopupWindow window;
        private boolean shown;

        TooltipPopup(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public int getTooltipId() {
            return builder.id;
        }

        @Override
        public boolean isShown() {
            return shown;
        }

        @Override
        public void show() {
            if (shown) {
                return;
            }
            final View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                Log.w(TAG, "Tooltip " + builder.id + " has no anchor in a window");
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            // One tooltip per id and context: a new one replaces the old.
            Tooltip.remove(context, builder.id);

            TextView bubble = createBubble();
            window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A focusable popup takes the touches outside it; an unfocusable one lets them through.
            window.setFocusable(builder.closePolicy.consumeOutside);
            window.setOutsideTouchable(builder.closePolicy.closeOutside);
            window.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (builder.closePolicy.closeOutside) {
                            close(true, false);
                        }
                        return builder.closePolicy.consumeOutside;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (builder.closePolicy.closeInside) {
                            close(true, true);
                        }
                        return builder.closePolicy.consumeInside;
                    }
                    return false;
                }
            });
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissed by the system (for example the back key on a focusable popup).
                    if (shown) {
                        close(true, false);
                    }
                }
            });

            bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int bubbleWidth = bubble.getMeasuredWidth();
            int bubbleHeight = bubble.getMeasuredHeight();
            int anchorWidth = anchor.getWidth();
            int anchorHeight = anchor.getHeight();
            // showAsDropDown places the bubble's top-left at the anchor's bottom-left plus the offsets.
            int xOffset;
            int yOffset;
            switch (builder.gravity) {
                case TOP:
                    xOffset = (anchorWidth - bubbleWidth) / 2;
                    yOffset = -(anchorHeight + bubbleHeight);
                    break;
                case LEFT:
                    xOffset = -bubbleWidth;
                    yOffset = -(anchorHeight + bubbleHeight) / 2;
                    break;
                case RIGHT:
                    xOffset = anchorWidth;
                    yOffset = -(anchorHeight + bubbleHeight) / 2;
                    break;
                case CENTER:
                    xOffset = (anchorWidth - bubbleWidth) / 2;
                    yOffset = -(anchorHeight + bubbleHeight) / 2;
                    break;
                case BOTTOM:
                default:
                    xOffset = (anchorWidth - bubbleWidth) / 2;
                    yOffset = 0;
                    break;
            }
            window.showAsDropDown(anchor, xOffset, yOffset);
            shown = true;
            SHOWN.add(this);
            anchor.addOnAttachStateChangeListener(anchorDetach);
            if (builder.closeTimeoutMillis > 0) {
                handler.postDelayed(timeout, builder.closeTimeoutMillis);
            }
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (!shown) {
                return;
            }
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
            }
            hide();
        }

        @Override
        public void hide() {
            if (!shown) {
                return;
            }
            shown = false;
            SHOWN.remove(this);
            handler.removeCallbacks(timeout);
            builder.anchor.removeOnAttachStateChangeListener(anchorDetach);
            window.dismiss();
            if (builder.callback != null) {
                builder.callback.onTooltipHidden(this);
            }
        }

        private TextView createBubble() {
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6323232);
            background.setCornerRadius(8 * density);

            TextView bubble = new TextView(context);
            bubble.setText(builder.text);
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            bubble.setBackground(background);
            int horizontal = Math.round(12 * density);
            int vertical = Math.round(8 * density);
            bubble.setPadding(horizontal, vertical, horizontal, vertical);
            bubble.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
            return bubble;
        }
    }
}
