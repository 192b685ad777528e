package com.gallavio.client.mediatype.picture;

import android.content.Context;
import android.net.Uri;

import com.gallavio.client.mediatype.MediaTypePlugin;
import com.gallavio.client.source.Folders;
import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.client.source.ThumbnailsFactory;
import com.gallavio.client.source.TupleFiller;
import com.gallavio.client.source.local.LocalItemMetadataFiller;
import com.gallavio.client.source.local.LocalUpdateDetectionPolicy;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MediaUtils;

import java.io.File;

/**
 * The "picture" media type: its preview fragments, thumbnail views, media provider tables, thumbnail
 * making and metadata reading, done by the platform's subclass.
 */
public abstract class PictureMediaTypePlugin extends MediaTypePlugin {

    protected PictureMediaTypePlugin() {
        super("picture");
    }

    /**
     * @return the fragment previewing the item
     */
    public abstract Object createItemPreviewFragment(Tuple item);

    /**
     * @return the fragment previewing an item of a collection
     */
    public abstract Object createCollectionItemPreviewFragment();

    public abstract ThumbnailView createGridThumbnailViewFromScreen(Screen screen);

    public abstract ThumbnailView createListThumbnailViewFromScreen(Screen screen);

    public abstract ThumbnailView createLabelThumbnailViewFromScreen(Screen screen);

    public abstract ThumbnailView createFamilyThumbnailViewFromScreen(Screen screen);

    public abstract ThumbnailView createCollaborativeLabelThumbnailViewFromScreen(Screen screen);

    /**
     * @return how a change of an item file of this type is detected
     */
    public abstract LocalUpdateDetectionPolicy getSourceLocalUpdateDetectionPolicy();

    /**
     * @return the media provider table of the items of this type
     */
    public abstract Object getMediaProviderUri();

    /**
     * @return the media provider table of the thumbnails of this type
     */
    public abstract Object getThumbnailsProviderUri();

    /**
     * @return the column of the thumbnails table holding a thumbnail's file path
     */
    public abstract String getThumbnailsProviderDataColumn();

    /**
     * @return the column of the thumbnails table holding the id of the thumbnail's item
     */
    public abstract String getThumbnailsProviderItemIdColumn();

    /**
     * Makes the thumbnail of the item's file as info describes it.
     * @return whether the thumbnail was made
     */
    public abstract boolean createThumbnail(MediaUtils mediaUtils, String itemPath, int size, int quality,
                                            boolean compression, ThumbnailCreationInfo info, Context context);

    /**
     * Fills the item's row with what the file tells of it.
     * @return the callback to tell once the row is committed
     */
    public abstract LocalItemMetadataFiller.MetadataCommittedCallback fillItemWithMetadata(Tuple item, File file,
            boolean extractExifData, boolean fullMetaData, ThumbnailsFactory thumbnailsFactory);

    /**
     * Fills the item's row with what the content at the uri tells of it.
     * @return the callback to tell once the row is committed
     */
    public abstract LocalItemMetadataFiller.MetadataCommittedCallback fillItemWithMetadata(Tuple item, Uri uri,
            boolean extractExifData, boolean fullMetaData, ThumbnailsFactory thumbnailsFactory, Context context);

    /**
     * @return the media type a cast device is given for items of this type
     */
    public abstract int getChromeCastMediaType();

    /**
     * Pictures add their EXIF data and thumbnail aspect ratio to the common columns.
     */
    @Override
    public TupleFiller createTupleFiller(Folders folders, MediaUtils mediaUtils) {
        return new PictureTupleFiller(folders, mediaUtils);
    }
}
