/*
 * Maps StickerLayer to Transformable in the shared accessor map, which this field aliases, the
 * first time the class is initialized.
 */
package ly.img.android.pesdk.backend.sticker.events;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.backend.layer.StickerLayer;
import ly.img.android.pesdk.backend.layer.base.Transformable;

/** Maps event source classes to their event accessor classes. */
public final class StickerEventMap {
    public static final HashMap<Class<?>, Class<?>> accessorMap = $EventAccessorMap.accessorMap;

    static {
        accessorMap.size();
        accessorMap.put(StickerLayer.class, Transformable.class);
    }
}
