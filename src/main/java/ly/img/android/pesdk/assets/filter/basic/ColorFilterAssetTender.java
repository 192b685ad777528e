/*
 * Defines the Tender filter asset with id imgly_lut_tender, built from its drawable resource and
 * the values 5, 5, 128 passed to LutColorFilterAsset.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetTender extends LutColorFilterAsset {
    public ColorFilterAssetTender() {
        super("imgly_lut_tender", ImageSource.create(FilterDrawableResources.imgly_lut_tender_5_5_128), 5, 5, 128);
    }
}
