/*
 * Registers the extended set of font assets into the FontAsset map of the AssetConfig held by the
 * given StateContainer, doing all its work in the constructor. The first block pairs each id with
 * its own file under fonts/. The closing block adds alias ids whose paths point at files already
 * used by other ids. One of those files is registered by ModernFontAssets rather than here.
 */
package ly.img.android.pesdk.fonts.extended;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * This class contains all extended assets for {@link FontAsset}
 *
 * @see FontAsset
 */
public final class ExtendedFontAssets {

    /**
     * Registers the extended font assets.
     *
     * @param stateHandler the {@link StateContainer} instance
     */
    public ExtendedFontAssets(StateContainer stateHandler) {
        // The map is read once, and each add below writes into the map this call returned.
        ConfigMap<FontAsset> list = stateHandler.getSettings(AssetConfig.class).getAssetMap(FontAsset.class);

        list.add(new FontAsset("imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf"));
        list.add(new FontAsset("imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf"));
        list.add(new FontAsset("imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf"));
        list.add(new FontAsset("imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf"));
        list.add(new FontAsset("imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf"));
        list.add(new FontAsset("imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf"));
        list.add(new FontAsset("imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf"));
        list.add(new FontAsset("imgly_font_lobster", "fonts/imgly_font_lobster.otf"));
        list.add(new FontAsset("imgly_font_molle", "fonts/imgly_font_molle.ttf"));
        list.add(new FontAsset("imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf"));
        list.add(new FontAsset("imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf"));
        list.add(new FontAsset("imgly_font_codystar", "fonts/imgly_font_codystar.ttf"));
        list.add(new FontAsset("imgly_font_poppins", "fonts/imgly_font_poppins.ttf"));
        list.add(new FontAsset("imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf"));

        // The id repeats the imgly_font_ prefix while its path does not, so lookups must use the
        // id exactly as written here.
        list.add(new FontAsset("imgly_font_imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf"));
        list.add(new FontAsset("imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf"));
        list.add(new FontAsset("imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf"));
        list.add(new FontAsset("imgly_font_monoton", "fonts/imgly_font_monoton.ttf"));
        list.add(new FontAsset("imgly_font_notable", "fonts/imgly_font_notable.ttf"));
        list.add(new FontAsset("imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf"));
        list.add(new FontAsset("imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf"));
        list.add(new FontAsset("imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf"));
        list.add(new FontAsset("imgly_font_vt323", "fonts/imgly_font_vt323.ttf"));


        // Font alias
        list.add(new FontAsset("imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf")); // Berniers
        // Each alias reuses a file listed in the first block: cheque maps to kumar_one_outline,
        // hagin_caps_thin to nixie_one, nexa_script to molle and perfograma to codystar, and
        // bernier_regular above maps to sancreek.
        list.add(new FontAsset("imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf")); // Cheque
        // Unlike the other aliases, this path is not registered in this class. It is the
        // permanent_marker file that ModernFontAssets adds, and the classic set also points an id
        // at it.
        list.add(new FontAsset("imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf")); // Gagalin
        list.add(new FontAsset("imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf")); // Hagin Caps
        list.add(new FontAsset("imgly_font_nexa_script", "fonts/imgly_font_molle.ttf")); // Nexa Script
        list.add(new FontAsset("imgly_font_perfograma", "fonts/imgly_font_codystar.ttf")); // Perfograma

    }


}
