/*
 * Defines the Pola669 filter asset with id imgly_lut_pola669, built from its drawable resource and
 * the values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetPola669 extends LutColorFilterAsset {
    public ColorFilterAssetPola669() {
        super("imgly_lut_pola669", ImageSource.create(FilterDrawableResources.imgly_lut_pola669_5_5_128), 5, 5, 128);
    }
}
