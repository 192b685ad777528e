/*
 * Fills the OverlayAsset map of the AssetConfig settings in the given StateContainer with default
 * overlays, and does all of its work in the constructor. It adds OverlayAsset.NONE first, then six
 * assets, each built from a string name, a DrawableIds value, a BlendMode and 1.0f.
 */
package ly.img.android.pesdk.overlay.defaults;

import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

public final class OverlayAssetConfig {
    public OverlayAssetConfig(StateContainer stateContainer) {
        ConfigMap<OverlayAsset> map = stateContainer.getSettings(AssetConfig.class).getAssetMap(OverlayAsset.class);
        map.add(OverlayAsset.NONE);
        // Each string equals the name of the DrawableIds field passed beside it. Three of the six
        // assets use MULTIPLY, and all pass the same 1.0f.
        map.add(new OverlayAsset("imgly_overlay_golden", DrawableIds.imgly_overlay_golden, BlendMode.LIGHTEN, 1.0f));
        map.add(new OverlayAsset("imgly_overlay_lightleak1", DrawableIds.imgly_overlay_lightleak1, BlendMode.SCREEN, 1.0f));
        map.add(new OverlayAsset("imgly_overlay_rain", DrawableIds.imgly_overlay_rain, BlendMode.OVERLAY, 1.0f));
        map.add(new OverlayAsset("imgly_overlay_mosaic", DrawableIds.imgly_overlay_mosaic, BlendMode.MULTIPLY, 1.0f));
        map.add(new OverlayAsset("imgly_overlay_paper", DrawableIds.imgly_overlay_paper, BlendMode.MULTIPLY, 1.0f));
        map.add(new OverlayAsset("imgly_overlay_vintage", DrawableIds.imgly_overlay_vintage, BlendMode.MULTIPLY, 1.0f));
    }
}
