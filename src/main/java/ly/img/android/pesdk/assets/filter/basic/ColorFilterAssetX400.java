/*
 * Defines the X400 filter asset with id imgly_lut_x400, built from its drawable resource and the
 * values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetX400 extends LutColorFilterAsset {
    public ColorFilterAssetX400() {
        super("imgly_lut_x400", ImageSource.create(FilterDrawableResources.imgly_lut_x400_5_5_128), 5, 5, 128);
    }
}
