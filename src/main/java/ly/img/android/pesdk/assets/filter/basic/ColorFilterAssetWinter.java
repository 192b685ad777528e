/*
 * Defines the Winter filter asset with id imgly_lut_winter, built from its drawable resource and
 * the values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetWinter extends LutColorFilterAsset {
    public ColorFilterAssetWinter() {
        super("imgly_lut_winter", ImageSource.create(FilterDrawableResources.imgly_lut_winter_5_5_128), 5, 5, 128);
    }
}
