/*
 * Defines the Pro400 filter asset with id imgly_lut_pro400, built from its drawable resource and
 * the values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetPro400 extends LutColorFilterAsset {
    public ColorFilterAssetPro400() {
        super("imgly_lut_pro400", ImageSource.create(FilterDrawableResources.imgly_lut_pro400_5_5_128), 5, 5, 128);
    }
}
