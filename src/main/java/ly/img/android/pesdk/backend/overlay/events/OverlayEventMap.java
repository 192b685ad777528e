/*
 * Adds the OverlayGlLayer to OverlayEventAccessor entry to the shared accessor map the first time
 * this class is initialized.
 */
package ly.img.android.pesdk.backend.overlay.events;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.backend.layer.OverlayEventAccessor;
import ly.img.android.pesdk.backend.layer.OverlayGlLayer;

/** Maps event source classes to their event accessor classes. */
public final class OverlayEventMap {
    /**
     * Refers to the same HashMap object as $EventAccessorMap.accessorMap, so entries put here and
     * through StickerEventMap end up in one map.
     */
    public static final HashMap<Class<?>, Class<?>> accessorMap = $EventAccessorMap.accessorMap;

    static {
        accessorMap.size();
        accessorMap.put(OverlayGlLayer.class, OverlayEventAccessor.class);
    }
}
