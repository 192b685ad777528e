/*
 * Keeps a list of GL layers and hands each one the current EditorShowState on the main thread. A
 * layer gets this once when it is added, but only if the transformation event is among the list's
 * keys. It gets it again whenever applyShowState is called for it.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateModelList;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Delivers EditorShowState transformation updates to GL layers on the main thread.
 */
@Deprecated
public class TransformMainThreadLayerHandler extends StateModelList implements $EventCall_EditorShowState_TRANSFORMATION.MainThread<GlLayerBase> {

    private static final String[] noEvents = new String[0];
    private static final String[] transformEvents = new String[]{"EditorShowState.TRANSFORMATION"};

    @Override
    public String[] getWatchedEvents() {
        return transformEvents;
    }

    @Override
    public synchronized void add(final Object item) {
        // The cast throws ClassCastException for anything that is not a GlLayerBase, so only GL
        // layers may be added.
        final GlLayerBase layer = (GlLayerBase) item;
        super.add(layer);
        if (keys.contains("EditorShowState.TRANSFORMATION")) {
            // The first update goes through ThreadUtils.runOnMainThread instead of running on the
            // caller's thread, and it reads the state when the task runs.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    layer.updateFromShowState(TransformMainThreadLayerHandler.this.getState(EditorShowState.class));
                }
            });
        }
    }

    @Override
    public String[] getIgnoredEvents() {
        return noEvents;
    }

    @Override
    public void applyShowState(GlLayerBase layer) {
        layer.updateFromShowState(getState(EditorShowState.class));
    }
}
