/*
 * Registers the modern set of font assets into the FontAsset map of the AssetConfig held by the
 * given StateContainer, entirely within the constructor. Seven ids get their own file under
 * fonts/. Three alias ids then reuse the bungee_inline, roboto_black_italic and
 * roboto_light_italic files.
 */
package ly.img.android.pesdk.fonts.modern;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * This class contains all modern assets for {@link FontAsset}
 *
 * @see FontAsset
 */
public final class ModernFontAssets {

    /**
     * Registers the modern font assets.
     *
     * @param stateHandler the {@link StateContainer} instance
     */
    public ModernFontAssets(StateContainer stateHandler) {
        // All adds below go into the single map returned here.
        ConfigMap<FontAsset> list = stateHandler.getSettings(AssetConfig.class).getAssetMap(FontAsset.class);

        list.add(new FontAsset("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"));
        list.add(new FontAsset("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf"));
        list.add(new FontAsset("imgly_font_campton_bold", "fonts/imgly_font_campton_bold.otf"));
        list.add(new FontAsset("imgly_font_galano_grotesque_bold", "fonts/imgly_font_galano_grotesque_bold.otf"));
        // This file is also the target of ids in ClassicFontAssets and ExtendedFontAssets.
        list.add(new FontAsset("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));
        list.add(new FontAsset("imgly_font_roboto_black_italic", "fonts/imgly_font_roboto_black_italic.ttf"));
        list.add(new FontAsset("imgly_font_roboto_light_italic", "fonts/imgly_font_roboto_light_italic.ttf"));


        // Font alias
        list.add(new FontAsset("imgly_font_intro_inline", "fonts/imgly_font_bungee_inline.ttf"));
        // The panton italic caps ids resolve to the roboto italic files added above, just as
        // intro_inline resolves to bungee_inline.
        list.add(new FontAsset("imgly_font_panton_black_italic_caps", "fonts/imgly_font_roboto_black_italic.ttf")); // Font alias
        list.add(new FontAsset("imgly_font_panton_light_italic_caps", "fonts/imgly_font_roboto_light_italic.ttf")); // Font alias

    }


}
