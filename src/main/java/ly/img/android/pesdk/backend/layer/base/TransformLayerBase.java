package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TouchEvent;

/**
 * Basic Layer that holds a Rect.
 */
public abstract class TransformLayerBase extends LayerBase {

    /**
     * The current transformation.
     */
    protected Transformation transform;

    /**
     * The Rect of this layer, sized to the layer size.
     */
    protected Rect bounds;

    /**
     * The main Constructor of the Layer.
     *
     * @param stateModelList the state handler of the layer
     */
    public TransformLayerBase(StateHandler stateModelList) {
        super(stateModelList);
        // The pooled Transformation is kept for the layer's lifetime, and applyShowState only
        // overwrites its values.
        transform = Transformation.obtain();
        bounds = new Rect();
        setActive(true);
    }

    protected void applyShowState(EditorShowState state) {
        // The state hands out a freshly obtained copy. Its values are copied into the layer's own
        // instance and the copy is recycled right away, so it is never held.
        Transformation nTransform = state.obtainTransformation();
        transform.set(nTransform);
        nTransform.recycle();
        requestRedraw();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Attach and detach both go through refreshLayout, so subclasses that override it react to
        // either.
        refreshLayout();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        refreshLayout();
    }

    public void refreshLayout() {
        requestRedraw();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        // Bounds always start at the origin, e.g. setSize(1080, 720) gives Rect(0, 0, 1080, 720).
        bounds.set(0, 0, width, height);
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void setTransformation(TouchEvent event) {

    }
}
