/*
 * Opens the photo editor for one image with assets from the repository's active photo editor
 * packages, and processes the editor's result. launchEditor builds base settings with
 * buildSettings and folds each active package into that same settings object with
 * addPackageAssets. It then wraps the settings in a PhotoEditorBuilder and starts it from the
 * given fragment. handleResult reads the result and source paths from the returned intent, asks
 * the media scanner to index each, and returns the result path.
 */
package com.gallavio.photoedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.gallavio.photoeditorpackage.model.CustomFrame;
import com.gallavio.photoeditorpackage.model.CustomPhotoEditorPackage;
import com.gallavio.photoeditorpackage.model.CustomSticker;
import com.gallavio.util.FilePath;
import com.gallavio.util.RXUtils;

import data.photoedit.repository.PhotoEditFullRepository;

import io.reactivex.s;

import java.io.File;
import java.util.ArrayList;

import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.a.d.a.d;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigText;

public class PackageEditorLauncher implements EditorLauncher {

    /**
     * Returns a new launcher on every call; the class holds no state.
     */
    public static EditorLauncher create() {
        return new PackageEditorLauncher();
    }

    /**
     * buildSettings runs as soon as launchEditor is called, because it is evaluated as the reduce
     * seed argument. The export paths and the tracker are therefore set up even if loading the
     * packages fails later.
     */
    public void launchEditor(Uri selectedUri, Fragment fragment, Context context, PhotoEditFullRepository photoEditFullRepository) {
        // Only active packages add assets. reduce starts from the base settings, so with no active
        // packages the editor still opens with built-in assets. Errors go to RXUtils.errorHandler
        // and no editor opens.
        photoEditFullRepository.getPhotoEditorPackages().c(packages -> s.fromIterable(packages.getPackages()))
                .filter(CustomPhotoEditorPackage::isActive)
                .reduce(buildSettings(selectedUri, fragment.getActivity()),
                        (settings, pep) -> addPackageAssets(settings, pep, photoEditFullRepository))
                .e(settings -> {
                    PhotoEditorBuilder builder = new PhotoEditorBuilder(fragment.getActivity());
                    builder.a(settings);
                    return builder;
                }).a(io.reactivex.f0.c.a.a()).a(
                        (b) -> {
                            b.a(fragment, 4, new String[0]);
                        },
                        RXUtils.errorHandler
                );
    }

    private PhotoEditorSettingsList buildSettings(Uri selectedUri,
                                                  Activity activity) {

        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.a(UiConfigFilter.class)
                .a(ly.img.android.pesdk.assets.filter.basic.a.a());
        settingsList.a(UiConfigText.class)
                .a(ly.img.android.pesdk.a.a.a.a.a());
        settingsList.a(UiConfigFrame.class)
                .a(ly.img.android.pesdk.a.b.a.a.a());
        settingsList.a(UiConfigOverlay.class)
                .a(ly.img.android.pesdk.a.c.a.b.a());

        // Example: a base name of beach from FilePath gives the prefix beach_. The directory is
        // the source image's own folder unless it is overridden below.
        FilePath sourceInfo = new FilePath(selectedUri.getPath());
        String exportDir = sourceInfo.getDirectory();
        String exportBaseName = sourceInfo.getBaseName() + "_";

        // From API 29 only the directory changes, to the activity's cache directory; the name
        // prefix still comes from the source file.
        if (Build.VERSION.SDK_INT >= 29) {
            //On Android Q and later the image is exported to the cache directory
            exportDir = activity.getCacheDir().getPath();
        }
        /*
         * Define the input source
         */
        settingsList.a(LoadSettings.class)
                .a(selectedUri);
        /*
         * Define the output target
         */
        SaveSettings saveSettings = (PhotoEditorSaveSettings) settingsList.a(PhotoEditorSaveSettings.class);
        saveSettings.d(exportDir);
        saveSettings.e(exportBaseName);
        saveSettings.a(PhotoEditorSaveSettings.c.a);

        // Both of these sticker entries go in before addPackageAssets appends package stickers to
        // the same config.
        settingsList.a(UiConfigSticker.class)
                .x()
                .add(d.a());
        settingsList.a(UiConfigSticker.class)
                .x()
                .add(ly.img.android.pesdk.a.d.b.d.a());

        // Each settings list gets a newly created tracker, so every launch has its own instance.
        settingsList.a(new CustomEventTracker());

        return settingsList;
    }

    /**
     * Changes and returns the same settings list it was given, which is what lets reduce gather
     * every active package into the seed. A package with no frames and no stickers leaves the list
     * unchanged.
     */
    private PhotoEditorSettingsList addPackageAssets(PhotoEditorSettingsList settingsList, CustomPhotoEditorPackage pep, PhotoEditFullRepository photoEditFullRepository) {
        for (CustomFrame frame : pep.getFrames()) {
            // Each frame's asset and frame item come from one builder, so the two stay paired.
            FrameAssetBuilder builder = new FrameAssetBuilder(frame, photoEditFullRepository);
            settingsList.b().a(builder.getAsset());
            settingsList.a(UiConfigFrame.class).t().add(builder.getFrameItem());
        }

        for (CustomSticker sticker : pep.getStickers()) {
            StickerAssetBuilder builder = new StickerAssetBuilder(sticker, photoEditFullRepository);
            // One sticker may yield several image assets. All of them are added in one call as an
            // array, followed by a single sticker item.
            ArrayList<ImageStickerAsset> assets = builder.getImageAssets();
                settingsList.b().a((AbstractAsset[]) assets.toArray(new ImageStickerAsset[0]));
                settingsList.a(UiConfigSticker.class).x().add(builder.getStickerItem());
        }

        return settingsList;
    }

    @Override
    public String handleResult(Intent data, Context context) {
        // Either extra may be missing and read as null. A null result path is returned as is, with
        // no scan.
        String image_path = data.getStringExtra("RESULT_IMAGE_PATH");
        String sourcePath = data.getStringExtra("SOURCE_IMAGE_PATH");
        // scan the photo
        if (image_path != null) {
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(image_path))));
        }

        // scan source photo
        if (sourcePath != null) {
            // The source image is scanned as well, so both files are indexed after editing.
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sourcePath))));
        }

        return image_path;
    }

    /**
     * Always true; this launcher has no runtime precondition.
     */
    public boolean isAvailable() {
        return true;
    }
}
