/*
 * Builds four decorative frame assets from drawable resources and registers them in the FrameAsset
 * map of the AssetConfig held by the given StateContainer, all inside the constructor. Each
 * FrameAsset gets an id, a CustomPatchFrameAsset and a final float. The CustomPatchFrameAsset is
 * made of a layout mode plus four FrameImageGroups in the order top, left, right, bottom. Each
 * side group takes a start corner image, a middle image, a tile mode and an end corner image,
 * while the top and bottom groups take one image and a tile mode.
 */
package ly.img.android.pesdk.frames.patterned;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * This class contains all patterned frame assets
 *
 * @see FrameAsset
 */
public final class PatternedFrameAssets {

    /**
     * Registers the patterned frame assets.
     *
     * @param DSStateHandler     the {@link StateContainer} instance
     */
    public PatternedFrameAssets(StateContainer DSStateHandler) {
        // The map is read once, and the four frames are added to it in the order dia, art decor,
        // black passepartout, wood passepartout.
        ConfigMap<FrameAsset> list = DSStateHandler.getSettings(AssetConfig.class).getAssetMap(FrameAsset.class);

        // dia is the only frame here that uses HorizontalInside and repeats its top and bottom
        // images instead of stretching them. Its side groups still stretch the middle images
        // between the corner pieces.
        FrameAsset dia = new FrameAsset("imgly_frame_dia",
                new CustomPatchFrameAsset(FrameLayoutMode.HorizontalInside,
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_dia_top), FrameTileMode.Repeat),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_dia_top_left),
                                ImageSource.create(R.drawable.imgly_frame_dia_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_dia_bottom_left)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_dia_top_right),
                                ImageSource.create(R.drawable.imgly_frame_dia_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_dia_bottom_right)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_dia_bottom), FrameTileMode.Repeat)
                ),
                0.15f / 2
        );
        // The final argument above, 0.15f / 2, evaluates to 0.075f, which is smaller than the
        // 0.20f / 2 = 0.1f passed for the other three frames.
        list.add(dia);

        // Art decor, black passepartout and wood passepartout share one structure: a
        // VerticalInside layout, Stretch on all four groups and a final argument of 0.1f. Only the
        // drawable names differ, so adding a frame of this kind means copying this block and
        // renaming the drawables, which must all exist as resources with those names.
        FrameAsset artDecor = new FrameAsset("imgly_frame_art_decor",
                new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside,
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_art_decor_top), FrameTileMode.Stretch),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_art_decor_top_left),
                                ImageSource.create(R.drawable.imgly_frame_art_decor_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_left)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_art_decor_top_right),
                                ImageSource.create(R.drawable.imgly_frame_art_decor_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_right)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_art_decor_bottom), FrameTileMode.Stretch)
                ),
                0.20f / 2
        );
        list.add(artDecor);

        // Same structure as art decor, with the black passepartout drawables for the top, sides
        // and bottom.
        FrameAsset blackPassepartout = new FrameAsset("imgly_frame_black_passepartout",
                new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside,
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top), FrameTileMode.Stretch),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_left),
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_left)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_right),
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_right)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom), FrameTileMode.Stretch)
                ),
                0.20f / 2
        );
        list.add(blackPassepartout);

        // Same structure again, with the wood passepartout drawables. A missing drawable of any of
        // these names fails the build, since each R.drawable field must exist.
        FrameAsset woodPassepartout = new FrameAsset("imgly_frame_wood_passepartout",
                new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside,
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top), FrameTileMode.Stretch),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_left),
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_left)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_right),
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_right)),
                        new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom), FrameTileMode.Stretch)
                ),
                0.20f / 2
        );
        list.add(woodPassepartout);

    }
}
