/*
 * Defines the Steel filter asset with id imgly_lut_steel, built from its drawable resource and the
 * values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSteel extends LutColorFilterAsset {
    public ColorFilterAssetSteel() {
        super("imgly_lut_steel", ImageSource.create(FilterDrawableResources.imgly_lut_steel_5_5_128), 5, 5, 128);
    }
}
