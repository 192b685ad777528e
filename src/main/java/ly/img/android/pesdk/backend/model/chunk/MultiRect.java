package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ly.img.android.pesdk.backend.model.constant.RectEdge;
import ly.img.android.pesdk.utils.MathUtils;
import ly.img.android.pesdk.utils.TraceUtils;

/**
 * MultiRect is a useful representation of a RectF.
 * It has some extra features and two possible ways to use it.
 * That are Pool and Permanent
 */
public class MultiRect extends RectF implements Chunk, Recyclable {
    private static ObjectPool<MultiRect> pool;

    static {
        // Pooled instances are built with the protected constructor and reused through reset().
        pool = new ObjectPool<>(40, MultiRect::new);
    }

    public static final Parcelable.Creator<MultiRect> CREATOR = new Parcelable.Creator<MultiRect>() {
        @Override
        public MultiRect createFromParcel(Parcel in) {
            // Built outside the pool. Only the four edges come from the parcel, and a new rect has
            // no limit, minimum or ratio.
            MultiRect r = new MultiRect();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public MultiRect[] newArray(int size) {
            return new MultiRect[size];
        }
    };

    /**
     * A permanent MultiRect refuses to be returned to the pool by {@link #recycle()}.
     */
    private boolean permanent = false;
    private RectF limitRect;
    private float minimum;
    private boolean hasMinimum;
    private boolean limited;
    private Double aspectRatio;
    private volatile boolean recycled;
    private Chunk parent;


    protected MultiRect() {
        limitRect = new RectF();
        // Float.MIN_VALUE is the smallest positive float, not a negative bound. It has no effect
        // while hasMinimum is false.
        this.minimum = Float.MIN_VALUE;
        this.hasMinimum = false;
        this.limited = false;
        this.aspectRatio = null;
        this.recycled = false;
        parent = null;
    }

    public static MultiRect obtain() {
        return pool.obtain();
    }

    public static MultiRect obtainZero() {
        return obtainFromFloats(0, 0, 0, 0);
    }

    public static MultiRect obtainPermanent() {
        MultiRect multiRect = pool.obtain();
        // A permanent rect is refused by recycle() and only goes back to the pool through another
        // path.
        multiRect.permanent = true;
        return multiRect;
    }

    public static MultiRect obtainCopyAt(RecyclerMark mark, MultiRect rhs) {
        MultiRect multiRect = obtainPooled(mark);
        multiRect.copyFrom(rhs);
        return multiRect;
    }

    public static MultiRect obtainFromInts(int left, int top, int right, int bottom) {
        return obtainFromFloats(left, top, right, bottom);
    }

    public static MultiRect obtainPermanentFromFloats(float left, float top, float right, float bottom) {
        MultiRect multiRect = obtainFromFloats(left, top, right, bottom);
        multiRect.permanent = true;
        return multiRect;
    }

    public static MultiRect obtainCopy(MultiRect rhs) {
        MultiRect multiRect = obtain();
        multiRect.copyFrom(rhs);
        return multiRect;
    }

    private static boolean isFiniteValue(float vel) {
        // vel == vel is false only for NaN.
        return vel == vel && !Float.isInfinite(vel);
    }

    /**
     * Round rect values to the nearest integer
     */
    public void roundValues() {
        // Rounds half up without re-applying limits, e.g. 1.5 becomes 2 and -1.5 becomes -1.
        left = Math.round(left);
        top = Math.round(top);
        right = Math.round(right);
        bottom = Math.round(bottom);
    }

    /**
     * Scale the rect by multiplying the scale, then apply the limits.
     *
     * @param scale the new Scale
     * @return this MultiRect
     */
    public MultiRect scale(float scale) {
        // Scales around the origin, not the center, e.g. (10, 10, 20, 20) scaled by 2 becomes (20,
        // 20, 40, 40).
        top *= scale;
        left *= scale;
        right *= scale;
        bottom *= scale;
        applyLimits(null);
        return this;
    }

    public MultiRect setBottomClamped(float newBottom) {
        // Clamps only against the limit. Minimum size and aspect ratio are not re-applied.
        bottom = limited ? Math.min(newBottom, limitRect.bottom) : newBottom;
        return this;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // The pool is told about instances that are collected without being recycled.
        pool.discard(this);
    }

    /**
     * @param newHeight the new height, measured from {@link #top}
     */
    public void setHeight(float newHeight) {
        bottom = top + newHeight;
        // Any resize from the limits keeps the top left corner where it is.
        applyLimits(RectEdge.TOP_LEFT);
    }

    /**
     * Returns the width of this MultiRect.
     *
     * @return the width of this MultiRect
     * @see RectF#width()
     * @see #width()
     */
    public float getWidth() {
        return right - left;
    }

    /**
     * Sets the minimum size of the Rectangle and applies it.
     * This means that the Rectangle will never be smaller then the minimum
     * on any setter or action that can change the size, that be offset, scale or setters.
     *
     * @param minimum the minimum size of the Rectangle
     * @return this MultiRect
     */
    public MultiRect setMinimumSize(float minimum) {
        this.minimum = minimum;
        hasMinimum = true;
        // The minimum is enforced immediately, not only on the next change.
        applyLimits(null);
        return this;
    }

    /**
     * Inset this MultiRect.
     *
     * @param dx the amount to add to the left and subtract from the right side
     * @param dy the amount to add to the top and subtract from the bottom side
     * @see RectF#inset(float, float)
     */
    @Override
    public void inset(float dx, float dy) {
        super.inset(dx, dy);
        applyLimits(null);
    }

    @Override
    public boolean intersect(RectF other) {
        boolean b = super.intersect(other);
        applyLimits(null);
        return b;
    }

    /**
     * Set the {@link #right} of the MultiRect, clamped to the limit if one is set.
     *
     * @param newRight the value to set the {@link #right} of the MultiRect to.
     * @return this MultiRect
     */
    public MultiRect setRightClamped(float newRight) {
        right = limited ? Math.min(newRight, limitRect.right) : newRight;
        return this;
    }

    /**
     * Set the {@link #top} of the MultiRect, clamped to the limit if one is set.
     *
     * @param newTop the value to set the top of the MultiRect to.
     * @return this MultiRect
     */
    public MultiRect setTopClamped(float newTop) {
        top = limited ? Math.max(newTop, limitRect.top) : newTop;
        return this;
    }

    /**
     * @param newWidth the new width, measured from {@link #left}
     */
    public void setWidth(float newWidth) {
        right = left + newWidth;
        applyLimits(RectEdge.TOP_LEFT);
    }

    /**
     * Returns the aspectRatio of this MultRect.
     * Returns 0 if width or height are 0.
     *
     * @return the aspectRatio of this MultRect.
     */
    public double getAspectRatio() {
        // Guards against division by zero. An empty rect reports 0, not NaN or infinity.
        if (width() == 0 || height() == 0) {
            return 0;
        }
        return (double) width() / height();
    }

    /**
     * Offset the MultiRect by x and y.
     * The Offset is bound to the limits if they were set.
     *
     * @param dx the distance to add to the left and right sides
     * @param dy the distance to add to the top and bottom sides
     * @see RectF#offset(float, float)
     */
    @Override
    public void offset(float dx, float dy) {
        if (limited) {
            dx = ((right + dx > limitRect.right) ? limitRect.right - right : ((left + dx < limitRect.left) ? limitRect.left - left : dx));
            dy = ((bottom + dy > limitRect.bottom) ? limitRect.bottom - bottom : ((top + dy < limitRect.top) ? limitRect.top - top : dy));
        }
        super.offset(dx, dy);
        applyLimits(null);
    }

    /**
     * Move this rect to the given top left position
     *
     * @param newX the new x value of the top left position
     * @param newY the new y value of the top left position
     */
    @Override
    public void offsetTo(float newX, float newY) {
        // First keeps the moved rect inside the limit, then re-applies size rules. For example,
        // with limit (0, 0, 100, 100) and width 30, newX 90 becomes 70.
        moveToClamped(newX, newY);
        applyLimits(null);
    }

    /**
     * Revalidate the size of this MultiRect
     */
    public void revalidate() {
        set(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Returns the locked aspect ratio if one is set, otherwise the current aspect ratio.
     *
     * @return the locked or the current aspect ratio
     */
    public double getEffectiveRatio() {
        return hasAspectRatio() ? aspectRatio : getAspectRatio();
    }

    /**
     * @return bottom of the rectangle as float value
     * @see RectF#bottom
     */
    public float getBottom() {
        return bottom;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        applyLimits(null);
    }

    @Override
    public void recycle() {
        // The permanent check comes first, so a permanent rect is never marked as recycled.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent MultiRect is not allowed with recycle() use forcedRecycle() instead, " + TraceUtils.getCallerInfo());
            return;
        }

        // A second recycle is logged, not thrown, so the same instance never enters the pool
        // twice.
        if (!recycled) {
            recycled = true;
            pool.recycle(this);
        } else Log.e("IllegalState", "MultiRect already recycled, " + TraceUtils.getStackInfo());
    }

    @Override
    public void reset() {
        super.top = 0f;
        super.left = 0f;
        super.right = 0f;
        super.bottom = 0f;
        // Clearing permanent keeps a reused instance from inheriting that flag. limitRect keeps
        // its old values, but limited is false, so they are ignored.
        this.recycled = false;
        this.minimum = Float.MIN_VALUE;
        this.limited = false;
        this.hasMinimum = false;
        this.aspectRatio = null;
        this.permanent = false;
    }

    /**
     * @return left of the rectangle as float value
     * @see RectF#left
     */
    public float getLeft() {
        return left;
    }

    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
        applyLimits(null);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        applyLimits(null);
    }

    @Override
    public boolean setIntersect(RectF a, RectF b) {
        boolean b1 = super.setIntersect(a, b);
        applyLimits(null);
        return b1;
    }

    @Override
    public void sort() {
        super.sort();
        applyLimits(null);
    }

    /**
     * @return right of the rectangle as float value
     * @see RectF#right
     */
    public float getRight() {
        return right;
    }

    /**
     * @return top of the rectangle as float value
     * @see RectF#top
     */
    public float getTop() {
        return top;
    }

    @Override
    public void union(float left, float top, float right, float bottom) {
        super.union(left, top, right, bottom);
        applyLimits(null);
    }


    public boolean hasAspectRatio() {
        return aspectRatio != null;
    }

    public boolean isNotEmpty() {
        return !super.isEmpty();
    }

    public Rect toRoundOutRect() {
        // The returned Rect comes from RectRecycler and belongs to the caller.
        Rect rect = RectRecycler.obtain();
        super.roundOut(rect);
        return rect;
    }

    public Rect toRoundRect() {
        Rect dstR = RectRecycler.obtain();
        super.round(dstR);
        return dstR;
    }

    /**
     * Snap the Edges of MultiRect outward to whole pixels.
     * This method uses the same rounding way as {@link #toRoundOutRect()}.
     */
    public void snapToPixels() {
        // Rounds outward, e.g. (0.2, 0.7, 9.1, 9.9) becomes (0, 0, 10, 10), then limits are
        // applied through set.
        setInts(
                (int) Math.floor(left),
                (int) Math.floor(top),
                (int) Math.ceil(right),
                (int) Math.ceil(bottom)
        );
    }

    public static MultiRect obtainFromFloats(float left, float top, float right, float bottom) {
        MultiRect multiRect = obtain();
        multiRect.set(left, top, right, bottom);
        return multiRect;
    }

    /**
     * Set the {@link #left} of the MultiRect, clamped to the limit if one is set.
     *
     * @param newLeft the new Left of the MultiRect
     * @return this MultiRect
     */
    public MultiRect setLeftClamped(float newLeft) {
        this.left = limited ? Math.max(newLeft, limitRect.left) : newLeft;
        return this;
    }

    public static MultiRect obtainPooledInts(RecyclerMark mark, int left, int top, int right, int bottom) {
        return obtainPooledFloats(mark, left, top, right, bottom);
    }


    /**
     * Set the Size at edge without applying limits
     */
    private void setSizeAtEdge(RectEdge edge, float newWidth, float newHeight) {
        // The anchor is read before the rect is rebuilt at the origin. A null edge keeps the
        // center.
        float moveX = edge != null ? edge.getPosX(this) : centerX();
        float moveY = edge != null ? edge.getPosY(this) : centerY();
        this.left = 0;
        this.right = newWidth;
        this.top = 0;
        this.bottom = newHeight;
        // Moving back uses moveToClamped, so the resized rect is also pushed inside the limit.
        moveEdgeTo(edge, moveX, moveY);
    }

    public MultiRect setCenter(float newX, float newY) {
        moveCenter(newX, newY);
        applyLimits(null);
        return this;
    }

    @Override
    public boolean intersect(float left, float top, float right, float bottom) {
        boolean b = super.intersect(left, top, right, bottom);
        applyLimits(null);
        return b;
    }

    @Override
    public void set(RectF src) {
        super.set(src);
        applyLimits(null);
    }

    @Override
    public void union(RectF r) {
        super.union(r);
        applyLimits(null);
    }

    public static MultiRect obtainPooledFloats(RecyclerMark mark, float left, float top, float right, float bottom) {
        MultiRect multiRect = obtainPooled(mark);
        multiRect.set(left, top, right, bottom);
        return multiRect;
    }

    public static MultiRect obtainFromRectF(RectF rhs) {
        MultiRect multiRect = obtain();
        multiRect.set(rhs);
        return multiRect;
    }

    /**
     * Return the initialized {@link #parent}
     *
     * @return the initialized parent {@link Chunk} of this MultiRect
     */
    @Override
    public Chunk getParent() {
        return parent;
    }


    public MultiRect scaleAroundCenterBy(float scale) {
        scaleAroundCenter(scale, scale);
        applyLimits(null);
        return this;
    }

    /**
     * @param rect the new coordinates of the MultiRect
     * @see RectF#set(Rect)
     */
    @Override
    public void set(Rect rect) {
        super.set(rect);
        applyLimits(null);
    }

    @Override
    public void union(float x, float y) {
        super.union(x, y);
        applyLimits(null);
    }

    public static MultiRect obtainPooled(RecyclerMark mark) {
        return pool.obtainMarked(mark);
    }

    public static MultiRect obtainFromRect(Rect rhs) {
        MultiRect multiRect = obtain();
        multiRect.set(rhs);
        return multiRect;
    }

    private void moveToClamped(float newX, float newY) {
        if (limited) {
            // Shifts the origin so the whole rect stays inside the limit, keeping width and
            // height. A rect wider than the limit ends up aligned to its right edge.
            newX = (newX < limitRect.left) ? limitRect.left : ((newX + width() > limitRect.right) ? limitRect.right - width() : newX);
            newY = (newY < limitRect.top) ? limitRect.top : ((newY + height() > limitRect.bottom) ? limitRect.bottom - height() : newY);
        }
        super.offsetTo(newX, newY);
    }

    public float getHeight() {
        return height();
    }

    public MultiRect toCorners(float[] out) {
        return writeCorners(out, false);
    }

    /**
     * Fits the rect to the aspect ratio and locks it to that ratio.
     *
     * @param aspectRatio the aspect ratio to lock
     * @return this MultiRect
     */
    public MultiRect setAspectRatio(double aspectRatio) {
        this.aspectRatio = null;
        fitToAspect(aspectRatio);
        // fitToAspect runs before the ratio is stored. applyLimits then enforces the new lock
        // together with minimum and limit.
        this.aspectRatio = aspectRatio;
        applyLimits(null);
        return this;
    }

    public MultiRect writeCorners(float[] out, boolean unpivoted) {
        // Order is (left, top), (left, bottom), (right, top), (right, bottom). unpivoted swaps top
        // and bottom in every pair.
        out[0] = left;
        out[1] = unpivoted ? bottom : top;
        out[2] = left;
        out[3] = unpivoted ? top : bottom;
        out[4] = right;
        out[5] = unpivoted ? bottom : top;
        out[6] = right;
        out[7] = unpivoted ? top : bottom;
        return this;
    }

    public MultiRect divide(float scale) {
        // Dividing by 0 gives infinite edges. applyLimits then returns early and leaves them as
        // they are.
        top /= scale;
        left /= scale;
        right /= scale;
        bottom /= scale;
        applyLimits(null);
        return this;
    }

    /**
     * Resize the rect to fit the aspect ratio, minimum size and limit, keeping the given edge in place.
     */
    private void applyLimits(RectEdge keepPosTo) {
        // Non-finite edges skip all rules, so NaN or infinite values are kept unchanged.
        if (!isFiniteValue(top) || !isFiniteValue(left) || !isFiniteValue(right) || !isFiniteValue(bottom)) {
            return;
        }

        double newWidth;
        double newHeight;
        if (hasAspectRatio()) {
            double currentWidth = width();
            double currentHeight = height();

            // Trims the longer side to the locked ratio, e.g. 200x100 with ratio 1 becomes
            // 100x100. A 0x0 rect gives a NaN ratio, no branch matches, and the size stays 0.
            final double currentRatio = currentWidth / currentHeight;
            if (aspectRatio > currentRatio) {
                currentHeight = currentWidth / aspectRatio;
            } else if (aspectRatio < currentRatio) {
                currentWidth = aspectRatio * currentHeight;
            }
            newWidth = currentWidth;
            newHeight = currentHeight;

            //==============================================================================
            // Grow to the minimum size
            if (hasMinimum) {
                // Grows the shorter side up to the minimum, e.g. ratio 2, minimum 50 and height 40
                // become 100x50.
                if (aspectRatio >= 1 && newHeight < minimum) {
                    newWidth = aspectRatio * minimum;
                    newHeight = minimum;
                } else if (aspectRatio <= 1 && newWidth < minimum) {
                    newWidth = minimum;
                    newHeight = minimum / aspectRatio;
                }
            }

            //==============================================================================
            // Shrink into the limit
            if (limited) {
                double aW = limitRect.width();
                double aH = limitRect.height();
                final double aR = aW / aH;
                // Runs after the minimum, so the limit wins when they conflict. For example, a
                // 300x200 limit with ratio 2 turns width 400 into 300x150.
                if (aspectRatio >= aR && newWidth > aW) {
                    newWidth = aW;
                    newHeight = aW / aspectRatio;
                } else if (aspectRatio <= aR && newHeight > aH) {
                    newWidth = aH * aspectRatio;
                    newHeight = aH;
                }
            }
        } else if (limited && hasMinimum) {
            // Without a ratio, each side is clamped on its own, so the shape may change.
            newWidth = MathUtils.clamp(width(), (double) minimum, limitRect.width());
            newHeight = MathUtils.clamp(height(), (double) minimum, limitRect.height());
        } else if (hasMinimum) {
            newWidth = Math.max(width(), minimum);
            newHeight = Math.max(height(), minimum);
        } else if (limited) {
            newWidth = Math.min(width(), limitRect.width());
            newHeight = Math.min(height(), limitRect.height());
        } else {
            // With no ratio, minimum or limit, the rect is left exactly as set, even if unsorted.
            return;
        }

        setSizeAtEdge(keepPosTo, (float) newWidth, (float) newHeight);
    }

    public MultiRect scaleBy(float scaleX, float scaleY) {
        top *= scaleY;
        left *= scaleX;
        right *= scaleX;
        bottom *= scaleY;
        applyLimits(null);
        return this;
    }

    public MultiRect writeCornersRotated(float[] out, boolean unpivoted, int cropAngle) {
        // Only 0, 90, 180 and 270 are handled. Any other angle leaves out untouched.
        switch (cropAngle) {
            case 270:
                out[0] = left;
                out[1] = unpivoted ? top : bottom;
                out[2] = right;
                out[3] = unpivoted ? top : bottom;
                out[4] = left;
                out[5] = unpivoted ? bottom : top;
                out[6] = right;
                out[7] = unpivoted ? bottom : top;
                break;
            case 180:
                out[0] = right;
                out[1] = unpivoted ? top : bottom;
                out[2] = right;
                out[3] = unpivoted ? bottom : top;
                out[4] = left;
                out[5] = unpivoted ? top : bottom;
                out[6] = left;
                out[7] = unpivoted ? bottom : top;
                break;
            case 90:
                out[0] = right;
                out[1] = unpivoted ? top : bottom;
                out[2] = left;
                out[3] = unpivoted ? top : bottom;
                out[4] = right;
                out[5] = unpivoted ? bottom : top;
                out[6] = left;
                out[7] = unpivoted ? bottom : top;
                break;
            case 0:
                writeCorners(out, unpivoted);
                break;
            default:
                break;
        }
        return this;
    }

    public void copyFrom(MultiRect rhs) {
        // Copies edges, limit, minimum and ratio. The permanent flag, recycled state and parent
        // stay this instance's own.
        super.set(rhs);
        minimum = rhs.minimum;
        limited = rhs.limited;
        limitRect.set(rhs.limitRect);
        hasMinimum = rhs.hasMinimum;
        aspectRatio = rhs.aspectRatio;
        applyLimits(null);
    }

    /**
     * Resize the MultiRect, keeping the given edge in place.
     *
     * @param bottom the new height
     * @param right  the new width
     * @param edge   the edge which keeps its current position after the resize. Can be null
     */
    public void setSizeAt(float bottom, float right, RectEdge edge) {
        // The first argument is the new height and the second the new width. The given edge stays
        // in place, and null keeps the center.
        setSizeAtEdge(edge, right, bottom);
        applyLimits(edge);
    }

    public boolean intersects(MultiRect b) {
        // Strict comparisons, so rects that only touch, e.g. (0, 0, 10, 10) and (10, 0, 20, 10),
        // do not intersect.
        return (b.getLeft() < this.right) && (this.left < b.getRight()) && (b.getTop() < this.bottom) && (this.top < b.getBottom());
    }


    private void moveEdgeTo(RectEdge edge, float toPosX, float toPosY) {
        float width = width();
        float height = height();
        if (edge == null) {
            moveCenter(toPosX, toPosY);
        } else {
            switch (edge) {
                case TOP_LEFT:
                    moveToClamped(toPosX, toPosY);
                    break;
                case TOP_RIGHT:
                    moveToClamped(toPosX - width, toPosY);
                    break;
                case BOTTOM_RIGHT:
                    moveToClamped(toPosX - width, toPosY - height);
                    break;
                case BOTTOM_LEFT:
                    moveToClamped(toPosX, toPosY - height);
                    break;
                case TOP:
                    moveToClamped(toPosX - (width / 2), toPosY);
                    break;
                case LEFT:
                    moveToClamped(toPosX, toPosY - (height / 2));
                    break;
                case RIGHT:
                    moveToClamped(toPosX - width, toPosY - (height / 2));
                    break;
                case BOTTOM:
                    moveToClamped(toPosX - (width / 2), toPosY - height);
                    break;
                default:
                    // Any edge not listed above fails here.
                    throw new RuntimeException("Edge: " + edge.name() + " not supported by iSetEdgeOffset()");
            }
        }
    }

    public void fitToAspect(double aspectRatio) {
        // The shorter side is kept. For example, 100x60 with ratio 2 becomes 120x60 around the
        // same center, and a ratio of 1 or less keeps the width instead.
        final double s = Math.min(width(), height());
        final double currentCenterX = centerX();
        final double currentCenterY = centerY();

        final double hW;
        final double hH;
        if (aspectRatio > 1) {
            hH = s / 2;
            hW = hH * aspectRatio;

        } else {
            hW = s / 2;
            hH = hW / aspectRatio;
        }
        set((float) (currentCenterX - hW), (float) (currentCenterY - hH),
                (float) (currentCenterX + hW), (float) (currentCenterY + hH));

    }

    public MultiRect moveCenter(float newX, float newY) {
        // Clamped to the limit, but size rules are not re-applied; setCenter adds that.
        moveToClamped(newX - width() / 2, newY - height() / 2);
        return this;

    }

    public static MultiRect obtainFitted(double relativeWidth, double relativeHeight, double viewportWidth, double viewportHeight) {
        MultiRect multiRect = obtain();
        fitInto(multiRect, relativeWidth, relativeHeight, viewportWidth, viewportHeight);
        return multiRect;
    }

    public static MultiRect fitInto(MultiRect multiRect, double relativeWidth, double relativeHeight, double viewportWidth, double viewportHeight) {
        fitIntoMode(multiRect, relativeWidth, relativeHeight, viewportWidth, viewportHeight, true);
        return multiRect;
    }

    public static MultiRect fitIntoMode(MultiRect multiRect, double relativeWidth, double relativeHeight, double viewportWidth, double viewportHeight, boolean fitMin) {
        double widthAspectRatio = viewportWidth / relativeWidth;
        double heightAspectRatio = viewportHeight / relativeHeight;

        // Both ratios are infinite for a 0x0 relative size in a positive viewport. That size is
        // then kept unscaled.
        if (widthAspectRatio != Double.POSITIVE_INFINITY || heightAspectRatio != Double.POSITIVE_INFINITY) {
            // fitMin true fits inside the viewport, false fills it. For example, 200x100 in
            // 100x100 with fitMin gives (0, 25, 100, 75).
            if (fitMin == (widthAspectRatio <= heightAspectRatio)) {
                relativeHeight = relativeHeight * viewportWidth / relativeWidth;
                relativeWidth = viewportWidth;
            } else {
                relativeWidth = relativeWidth * viewportHeight / relativeHeight;
                relativeHeight = viewportHeight;
            }
        }

        double offsetX, offsetY;
        if (relativeWidth == viewportWidth) {
            offsetX = 0;
            offsetY = (viewportHeight - relativeHeight) / 2;
        } else if (relativeHeight == viewportHeight) {
            offsetX = (viewportWidth - relativeWidth) / 2;
            offsetY = 0;
        } else {
            offsetX = (viewportWidth - relativeWidth) / 2;
            offsetY = (viewportHeight - relativeHeight) / 2;
        }

        // The result still passes through this rect's own ratio, minimum and limit.
        multiRect.set((float) offsetX, (float) offsetY, (float) (offsetX + relativeWidth), (float) (offsetY + relativeHeight));
        return multiRect;
    }


    public MultiRect setLimitRectF(RectF newLimit) {
        // Null removes the limit. Older limitRect values remain but are ignored.
        limited = newLimit != null;
        if (limited) limitRect.set(newLimit);
        applyLimits(null);
        return this;
    }

    public MultiRect setBounds(Rect newBounds) {
        // Same as setLimitRectF, but for an integer Rect.
        limited = newBounds != null;
        if (limited) limitRect.set(newBounds);
        applyLimits(null);
        return this;
    }

    public MultiRect inflate(float dxdy) {
        // Grows every side outward, e.g. (10, 10, 20, 20) inflated by 5 becomes (5, 5, 25, 25).
        top -= dxdy;
        left -= dxdy;
        right += dxdy;
        bottom += dxdy;
        applyLimits(null);
        return this;
    }

    public MultiRect expand(float left, float top, float right, float bottom) {
        // Each side moves outward by its own amount, and negative values shrink it.
        this.top -= top;
        this.left -= left;
        this.right += right;
        this.bottom += bottom;
        applyLimits(null);
        return this;
    }

    public MultiRect scaleAroundCenter(float scaleX, float scaleY) {
        // Keeps the center, e.g. (0, 0, 10, 10) scaled by 2 becomes (-5, -5, 15, 15).
        final float newHalfWidth = width() / 2 * scaleX;
        final float newHalfHeight = height() / 2 * scaleY;
        final float centerX = centerX();
        final float centerY = centerY();

        top = (centerY - newHalfHeight);
        left = (centerX - newHalfWidth);
        right = (centerX + newHalfWidth);
        bottom = (centerY + newHalfHeight);
        applyLimits(null);
        return this;
    }

    public float[] getEdgePos(RectEdge edge) {
        return edge.getPos(this);
    }

    public MultiRect setEdgePos(RectEdge edge, float[] pos) {
        setEdgeCoords(edge, pos[0], pos[1]);
        return this;
    }

    public MultiRect setEdgeCoords(RectEdge edge, float x, float y) {
        // edge must not be null. A switch on a null enum throws NullPointerException.
        switch (edge) {
            case TOP_LEFT:
                this.left = x;
                this.top = y;
                break;
            case TOP_RIGHT:
                this.right = x;
                this.top = y;
                break;
            case BOTTOM_RIGHT:
                this.right = x;
                this.bottom = y;
                break;
            case BOTTOM_LEFT:
                this.left = x;
                this.bottom = y;
                break;
            case TOP:
                this.top = y;
                break;
            case LEFT:
                this.left = x;
                break;
            case RIGHT:
                this.right = x;
                break;
            case BOTTOM:
                this.bottom = y;
                break;
            default:
                break;
        }
        // Only the named side or corner moves. Limits are applied keeping the opposite edge fixed.
        applyLimits(edge.opposite());
        return this;
    }


    public void getCorners(float[] out) {
        // Order runs clockwise from the top left, unlike writeCorners.
        out[0] = left;
        out[1] = top;
        out[2] = right;
        out[3] = top;
        out[4] = right;
        out[5] = bottom;
        out[6] = left;
        out[7] = bottom;
    }

    /**
     * Set the rect to the given integer coordinates and apply the limits.
     */
    public void setInts(int left, int top, int right, int bottom) {
        set((float) left, (float) top, (float) right, (float) bottom);
    }

    public MultiRect applyTransformation(Transformation transformation) {
        transformation.mapRect(this);
        return this;
    }

    @Override
    public void setParent(Chunk parent) {
        this.parent = parent;
    }

    @Override
    public void isEnabled() {
    }
}
