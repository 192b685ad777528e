/*
 * Defines the Seventies filter asset with id imgly_lut_seventies, built from its drawable resource
 * and the values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSeventies extends LutColorFilterAsset {
    public ColorFilterAssetSeventies() {
        super("imgly_lut_seventies", ImageSource.create(FilterDrawableResources.imgly_lut_seventies_5_5_128), 5, 5, 128);
    }
}
