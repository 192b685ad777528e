package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.TouchEvent;

/**
 * A layer that can be sized, bounded and driven by touch transformations, and that can be attached
 * and detached.
 */
public interface Transformable {
    /**
     * Set the size of this transformable.
     *
     * @param width  The width of the transformable
     * @param height the height of the transformable
     */
    void setSize(int width, int height);

    void setBounds(Rect bounds);

    void setTransformation(TouchEvent event);

    boolean isReady();

    void onAttach();

    boolean canApply(TouchEvent event);

    boolean isEnabled();

    boolean isInteractive();

    void onDetach();
}
