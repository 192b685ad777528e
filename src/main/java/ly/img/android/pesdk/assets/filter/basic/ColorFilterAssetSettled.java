/*
 * Defines the Settled filter asset with id imgly_lut_settled, built from its drawable resource and
 * the values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSettled extends LutColorFilterAsset {
    public ColorFilterAssetSettled() {
        super("imgly_lut_settled", ImageSource.create(FilterDrawableResources.imgly_lut_settled_5_5_128), 5, 5, 128);
    }
}
