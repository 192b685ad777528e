/*
 * Defines the Sin filter asset with id imgly_lut_sin, passing 8, 8, 512 and a resource without the
 * _5_5_128 suffix most siblings use.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSin extends LutColorFilterAsset {
    public ColorFilterAssetSin() {
        super("imgly_lut_sin", ImageSource.create(FilterDrawableResources.imgly_lut_sin), 8, 8, 512);
    }
}
