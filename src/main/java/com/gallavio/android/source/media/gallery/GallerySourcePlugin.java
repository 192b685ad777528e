/*
 * Supplies a picture-and-video media source: it reports fixed capabilities to the base plugin,
 * chooses how item metadata is turned into display info, and builds the views the gallery screens
 * use. The constructor fills a two-level table that maps a media type and an origin name to a
 * metadata factory. getMetadataInfo reads that table for every item and otherwise hands off to the
 * factory MediaTypePluginManager picks for the item. Detailed views are ordered by creation date,
 * newest first, unless a caller asks for modification-date order, while label contents run oldest
 * first. The labels screen is a LabelsFragment configured entirely through its argument bundle.
 */
package com.gallavio.android.source.media.gallery;

import android.os.Bundle;

import com.gallavio.android.activities.LabelsFragment;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.metadata.GalleryMetadata;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MetadataItemInfoFactory;
import com.gallavio.client.source.order.CreationDateOrderedView;
import com.gallavio.client.source.order.LastModificationDateOrderedView;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.source.origin.dropbox.DropboxPicturesMetadataItemInfoFactory;
import com.gallavio.client.source.origin.dropbox.DropboxVideosMetadataItemInfoFactory;
import com.gallavio.client.source.origin.facebook.FacebookMetadataItemInfoFactory;
import com.gallavio.client.source.origin.facebook.FacebookVideoMetadataItemInfoFactory;
import com.gallavio.client.source.origin.instagram.InstagramMetadataItemInfoFactory;
import com.gallavio.client.source.scanner.NumberOfItemToImport;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.client.ui.Widget;
import com.gallavio.client.ui.view.LabelsView;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GallerySourcePlugin extends MediaSourcePlugin {

    /**
     * Outer key is a media type ("picture" or "video") and inner key an origin name; the map is
     * filled once in the constructor and afterwards only read, by getMetadataInfo.
     */
    private final Map<String, Map<String,MetadataItemInfoFactory>> metadataItemInfoFactories;

    /**
     * Returned unchanged by computeSortOrder.
     */
    private final String GALLERY_SORT_ORDER = "creationdate";

    public GallerySourcePlugin() {
        super(2048, "gallery");
        
        metadataItemInfoFactories = new HashMap<String, Map<String,MetadataItemInfoFactory>>();
        
        // Origin keys here are the same three names getSupportedOrigins lists; an item whose
        // origin is anything else gets the generic factory in getMetadataInfo.
        Map<String,MetadataItemInfoFactory> pictureInfoFactories = new HashMap<String, MetadataItemInfoFactory>();
        pictureInfoFactories.put("facebook", new FacebookMetadataItemInfoFactory(getOriginMetadataHandler().getMetadataOrigin("facebook")));
        pictureInfoFactories.put("dropbox", new DropboxPicturesMetadataItemInfoFactory(getOriginMetadataHandler().getMetadataOrigin("dropbox")));
        pictureInfoFactories.put("instagram", new InstagramMetadataItemInfoFactory(getOriginMetadataHandler().getMetadataOrigin("instagram")));

        Map<String,MetadataItemInfoFactory> videoInfoFactories = new HashMap<String, MetadataItemInfoFactory>();
        videoInfoFactories.put("facebook", new FacebookVideoMetadataItemInfoFactory(getOriginMetadataHandler().getMetadataOrigin("facebook")));
        videoInfoFactories.put("dropbox", new DropboxVideosMetadataItemInfoFactory(getOriginMetadataHandler().getMetadataOrigin("dropbox")));
        // Instagram videos use the same factory class as Instagram pictures, though as a separate
        // instance.
        videoInfoFactories.put("instagram", new InstagramMetadataItemInfoFactory(getOriginMetadataHandler().getMetadataOrigin("instagram")));

        // These two keys match getSapiMediaTypes, so only picture and video items can reach an
        // origin-specific factory.
        metadataItemInfoFactories.put("picture", pictureInfoFactories);
        metadataItemInfoFactories.put("video", videoInfoFactories);
    }

    @Override
    public List<MetadataItemInfoFactory.MetadataInfo> getMetadataInfo(Tuple metadata, String sortOrder, Localization localization) {
        // A null or unlisted media type fails the containsKey check below and goes straight to the
        // generic factory.
        String mediaType = metadata.getStringFieldOrNullIfUndefined(metadata.getColIndexOrThrow("media_type"));

        // Check if the item has metadata coming from online origins (e.g. Facebook or Dropbox)
        if(metadataItemInfoFactories.containsKey(mediaType)) {
            
            String origin = null;
            // Any exception while reading the origin column leaves origin null, so the item falls
            // back to the generic factory instead of failing.
            try {
                origin = metadata.getStringFieldOrNullIfUndefined(metadata.getColIndexOrThrow("origin"));
            } catch (Exception e) {
                // Do nothing we'll default to the metadata factory if there is any exception
            }
            // An empty origin string is treated like null. Example: media_type "video" with origin
            // "dropbox" resolves to the Dropbox videos factory, while origin "flickr" finds no
            // entry and falls through.
            if(StringUtil.isNotNullNorEmpty(origin)) {
                MetadataItemInfoFactory factory = metadataItemInfoFactories.get(mediaType).get(origin);
                if(factory != null) {
                    return factory.getMetadataInfo(metadata, sortOrder, localization);
                }
            }
        }

        // Generic path, chosen by MediaTypePluginManager from the item itself; it handles items
        // with no origin and any origin without a registered factory.
        return MediaTypePluginManager.getMetadataItemInfoFactory(metadata).getMetadataInfo(metadata, sortOrder, localization);
    }

    @Override
    public boolean shallCheckForUnprotectedItems() {
        return true;
    }

    @Override
    public Vector<String> getSupportedOrigins() {
        Vector<String> origins = new Vector<String>();
        origins.add("facebook");
        origins.add("dropbox");
        origins.add("instagram");
        return origins;
    }

    @Override
    public Vector<String> getSapiMediaTypes() {
        Vector<String> sapiMediaTypes = new Vector<String>();
        sapiMediaTypes.add("picture");
        sapiMediaTypes.add("video");
        return sapiMediaTypes;
    }

    @Override
    public void init(Controller controller) {
        // Base initialization with the controller runs before the config is marked as set up.
        super.init(controller);

        // Complete the source's first time setup
        getConfig().sourceSetupCompleted();
    }

    @Override
    public boolean hasFace() { return true; }

    @Override
    public boolean haveGeolocalization() { return true; }

    @Override
    public boolean haveTags() { return true; }

    @Override
    public NumberOfItemToImport getNumberOfItemsToImportOnFirstScan() {
        // Depending on a customization flag, the first scan imports either every item or only
        // five.
        if(customization.getImportAllOnFirstScan()) {
            return NumberOfItemToImport.createInstanceForAllItems();
        }
        return NumberOfItemToImport.createInstanceForNumberOfItems(5);
    }

    @Override
    public Widget createSourceDetailedWidget() {
        return new GalleryChronologicalView();
    }

    @Override
    public Widget createSourceSelectiveUploadWidget() {
        return new GallerySelectiveUploadView();
    }

    @Override
    protected MediaMetadata createMediaMetadata() {
        return new GalleryMetadata();
    }

    @Override
    public boolean isSourcePlayable() {
        return true;
    }

    @Override
    public boolean supportsItemCast() {
        return true;
    }

    @Override
    public MediaOrderedView createDetailedMediaOrderedView(Table table) {
        // Without an override, detailed views always sort by creation date, newest first.
        return CreationDateOrderedView.createDescending(table, this, controller);
    }

    @Override
    public MediaOrderedView createDetailedMediaOrderedView(Table table, ThumbnailsGridViewController.ViewOrder overriddenDefaultViewOrder) {
        // A null override is treated as DEFAULT, and DEFAULT, like BY_CREATION_DATE, lands in the
        // creation-date branch; only BY_MODIFICATION_DATE switches to last-modification order.
        ThumbnailsGridViewController.ViewOrder actualDefaultViewOrder = overriddenDefaultViewOrder == null?
                ThumbnailsGridViewController.ViewOrder.DEFAULT :
                overriddenDefaultViewOrder;
        switch(actualDefaultViewOrder) {
            case BY_MODIFICATION_DATE:
                return new LastModificationDateOrderedView(table, this, controller);
            case BY_CREATION_DATE:
            default:
                return CreationDateOrderedView.createDescending(table, this, controller);
        }
    }

    @Override
    public boolean supportsEmptyItems() {
        return false;
    }

    @Override
    public MediaOrderedView createDetailedMediaOrderedViewForLabelItems(Table table) {
        // Items inside a label are listed oldest first, the reverse of the main detailed view.
        return CreationDateOrderedView.createAscending(table, this, controller);
    }

    @Override
    public String getDefaultStoreToDirectory() {
        // The picture media type's local default directory is used for both pictures and videos,
        // passed through checkDirectory.
        return checkDirectory(MediaTypePluginManager.getMediaTypePlugin("picture").getLocalDefaultDirectory());
    }

    @Override
    protected long getMaxItemSize() {
        return customization.getMaxAllowedFileSizeForItems();
    }

    @Override
    public String[] createDataProjection() {
        // Each name here is also a key in createDataProjectionMap, which gives its column
        // expression.
        return new String[] { "_id", "media_type", "thumbnail_aspect_ratio" };
    }

    @Override
    public Map<String, String> createDataProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        // The row id column is exposed under the alias _id; the other two columns keep their own
        // names.
        map.put("_id", "id AS _id");
        map.put("media_type", "media_type");
        map.put("thumbnail_aspect_ratio", "thumbnail_aspect_ratio");
        return map;
    }

    @Override
    public boolean supportPreviewsWhenSharingItems() {
        return true;
    }

    @Override
    public boolean getSupportsPostToFamilyHub() {
        return true;
    }

    @Override
    public boolean getUseAsyncMetadataAdapter() {
        return true;
    }

    @Override
    public ThumbnailsGridView.LayoutType getLayoutTypeDefault() {
        return ThumbnailsGridView.LayoutType.Grid;
    }
    
    @Override
    public LabelsView createSourceLabelsView() {
        LabelsFragment labelsView = new LabelsFragment();
        // The fragment is configured only through these arguments: this plugin's id, the label
        // origins to list (default and shared), a detailed album provider, a grid layout, and a
        // minimum cell width taken from a dimension resource.
        Bundle args = new Bundle();
        args.putInt("REFRESHABLE_PLUGIN_ID_PARAM", getId());
        
        args.putStringArray("EXTRA_LABELS_VIEW_ORIGINS", new String[] {
                Labels.Origin.DEFAULT.toString(), Labels.Origin.SHARED.toString()
        });
        args.putString("EXTRA_LABELS_PROVIDER_TYPE", "ALBUMS_DETAILED");
        args.putString("EXTRA_LAYOUT_TYPE", "GRID");
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        args.putInt("EXTRA_LAYOUT_MIN_CELL_SIZE", getAppContext().getResources().getDimensionPixelSize(R.dimen.common_preview_pixel_width));
        labelsView.setArguments(args);
        return labelsView;
    }

    @Override
    public String computeSortOrder() {
        return GALLERY_SORT_ORDER;
    }

    @Override
    public String getLabelCoverMediaType() {
        return "picture";
    }

    @Override
    public String getLabelType() {
        return "gallery";
    }
}
