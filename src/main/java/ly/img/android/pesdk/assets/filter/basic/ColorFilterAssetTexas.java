/*
 * Defines the Texas filter asset with id imgly_lut_texas, passing 8, 8, 512 and a resource without
 * the _5_5_128 suffix most siblings use.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetTexas extends LutColorFilterAsset {
    public ColorFilterAssetTexas() {
        super("imgly_lut_texas", ImageSource.create(FilterDrawableResources.imgly_lut_texas), 8, 8, 512);
    }
}
