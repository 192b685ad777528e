package ly.img.android.pesdk.fonts.nunito;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * This class contains all Nunito assets for {@link FontAsset}
 *
 * @see FontAsset
 */
public final class NunitoFontAssets {

    /**
     * Registers the Nunito font assets.
     *
     * @param stateHandler the {@link StateContainer} instance
     */
    public NunitoFontAssets(StateContainer stateHandler) {
        // Registers one font and one alias, and both ids point at the same nunito_bold file. Both
        // depend on that one path.
        ConfigMap<FontAsset> list = stateHandler.getSettings(AssetConfig.class).getAssetMap(FontAsset.class);

        list.add(new FontAsset("imgly_font_nunito_bold", "fonts/imgly_font_nunito_bold.ttf"));


        // Font alias
        list.add(new FontAsset("imgly_font_static_bold", "fonts/imgly_font_nunito_bold.ttf"));

    }

}
