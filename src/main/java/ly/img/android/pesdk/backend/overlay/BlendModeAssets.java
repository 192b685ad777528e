/*
 * Fills the BlendModeAsset config map of the given StateContainer's AssetConfig with one asset per
 * listed BlendMode, each keyed by that mode's own id. All the work happens as a side effect of
 * construction, and the instance keeps no state. The overlay IMGLYEvents creates it from
 * registerEvents.
 */
package ly.img.android.pesdk.backend.overlay;

import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the BlendModes in the Asset Map
 */
public class BlendModeAssets {
  public BlendModeAssets(StateContainer stateContainer) {
    ConfigMap<BlendModeAsset, BlendModeAsset> blendMode = stateContainer
        .getSettings(AssetConfig.class).getConfigMap(BlendModeAsset.class);
    // Nine modes are added in this order. A BlendMode without a line here gets no BlendModeAsset
    // in this map, so a new mode needs its own add with getId() as the asset id.
    blendMode.add(new BlendModeAsset(BlendMode.NORMAL.getId(), BlendMode.NORMAL));
    blendMode.add(new BlendModeAsset(BlendMode.SCREEN.getId(), BlendMode.SCREEN));
    blendMode.add(new BlendModeAsset(BlendMode.DARKEN.getId(), BlendMode.DARKEN));
    blendMode.add(new BlendModeAsset(BlendMode.LIGHTEN.getId(), BlendMode.LIGHTEN));
    blendMode.add(new BlendModeAsset(BlendMode.OVERLAY.getId(), BlendMode.OVERLAY));
    blendMode.add(new BlendModeAsset(BlendMode.MULTIPLY.getId(), BlendMode.MULTIPLY));
    blendMode.add(new BlendModeAsset(BlendMode.COLOR_BURN.getId(), BlendMode.COLOR_BURN));
    blendMode.add(new BlendModeAsset(BlendMode.HARD_LIGHT.getId(), BlendMode.HARD_LIGHT));
    blendMode.add(new BlendModeAsset(BlendMode.SOFT_LIGHT.getId(), BlendMode.SOFT_LIGHT));
  }
}
