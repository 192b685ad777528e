/*
 * Registers a fixed set of font assets in the font map of the AssetConfig taken from the given
 * StateContainer, and all of it happens in the constructor, so creating an instance is the whole
 * effect. Each FontAsset pairs an id string with a font file path under fonts/. Some ids reuse a
 * file that another id already points at.
 */
package ly.img.android.pesdk.fonts.classic;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * This class contains all classic assets for {@link FontAsset}
 *
 * @see FontAsset
 */
public final class ClassicFontAssets {

    /**
     * Registers the classic font assets.
     *
     * @param stateHandler the {@link StateContainer} instance
     */
    public ClassicFontAssets(StateContainer stateHandler) {
        // The map is fetched once, and every add below writes into the map this call returned.
        ConfigMap<FontAsset> list = stateHandler.getSettings(AssetConfig.class).getAssetMap(FontAsset.class);

        list.add(new FontAsset("imgly_font_abril_fatface_regular", "fonts/imgly_font_abril_fatface_regular.ttf"));
        list.add(new FontAsset("imgly_font_amberlight", "fonts/imgly_font_amberlight.otf"));
        list.add(new FontAsset("imgly_font_handycheera_regular", "fonts/imgly_font_handycheera_regular.otf"));
        // The two hello_sunshine ids here and imgly_font_wolesbro below all point at the same
        // wolesbro file, so they share one typeface under different ids.
        list.add(new FontAsset("imgly_font_hello_sunshine", "fonts/imgly_font_wolesbro.otf"));
        list.add(new FontAsset("imgly_font_hello_sunshine_italic", "fonts/imgly_font_wolesbro.otf"));
        // This path is the same file that ModernFontAssets registers under
        // imgly_font_permanent_marker.
        list.add(new FontAsset("imgly_font_hello_sunshine_marker", "fonts/imgly_font_permanent_marker.ttf"));
        list.add(new FontAsset("imgly_font_montserrat_light", "fonts/imgly_font_montserrat_light.otf"));
        list.add(new FontAsset("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_heavy.otf"));
        list.add(new FontAsset("imgly_font_roboto_black", "fonts/imgly_font_roboto_black.ttf"));
        list.add(new FontAsset("imgly_font_roboto_light", "fonts/imgly_font_roboto_light.ttf"));
        list.add(new FontAsset("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"));
        list.add(new FontAsset("imgly_font_rasa_500", "fonts/imgly_font_rasa_500.ttf"));
        list.add(new FontAsset("imgly_font_rasa_regular", "fonts/imgly_font_rasa_regular.ttf"));
        list.add(new FontAsset("imgly_font_sue_ellen_francisco", "fonts/imgly_font_sue_ellen_francisco.ttf"));
        list.add(new FontAsset("imgly_font_ultra", "fonts/imgly_font_ultra.ttf"));
        list.add(new FontAsset("imgly_font_wolesbro", "fonts/imgly_font_wolesbro.otf"));


        // These three alias ids reuse the roboto_black, roboto_light and sue_ellen_francisco files
        // registered above, so each resolves to the same file as the id it mirrors.
        list.add(new FontAsset("imgly_font_panton_black_caps", "fonts/imgly_font_roboto_black.ttf")); // Font alias
        list.add(new FontAsset("imgly_font_panton_light_caps", "fonts/imgly_font_roboto_light.ttf")); // Font alias
        list.add(new FontAsset("imgly_font_summer_font_light", "fonts/imgly_font_sue_ellen_francisco.ttf")); // Font alias

    }


}
