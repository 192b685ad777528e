/*
 * Same list-and-push scheme for TransformLayerBase layers, but each layer's applyShowState runs
 * directly on the calling thread, both on add and whenever applyShowState is called.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateModelList;

/**
 * Delivers EditorShowState transformation updates to transform layers synchronously.
 */
@Deprecated
public class TransformSynchronyLayerHandler extends StateModelList implements $EventCall_EditorShowState_TRANSFORMATION.Synchrony<TransformLayerBase> {

    private static final String[] transformEvents = new String[]{"EditorShowState.TRANSFORMATION"};
    private static final String[] noEvents = new String[0];

    @Override
    public String[] getWatchedEvents() {
        return transformEvents;
    }

    @Override
    public synchronized void add(Object item) {
        final TransformLayerBase layer = (TransformLayerBase) item;
        super.add(layer);
        // A new layer gets the current transformation at once only when the transformation event
        // is among the inherited keys; otherwise it waits for the next applyShowState call.
        if (keys.contains("EditorShowState.TRANSFORMATION")) {
            // This runs while this list's lock is held, because add is synchronized.
            layer.applyShowState(getState(EditorShowState.class));
        }
    }

    @Override
    public String[] getIgnoredEvents() {
        return noEvents;
    }

    @Override
    public void applyShowState(TransformLayerBase layer) {
        layer.applyShowState(getState(EditorShowState.class));
    }
}
