/*
 * Fills a picture's storage tuple from its synced metadata: the base filler sets the common fields
 * first, then camera maker and model, pixel size and orientation are copied from the EXIF table
 * into the exif_ columns. If the tuple has an aspect ratio column, the ratio comes from the best
 * matching thumbnail, or else from the EXIF size. The parsed EXIF width and height feed both
 * steps, so the fallback can work only when EXIF is present and numeric.
 */
package com.gallavio.client.mediatype.picture;

import com.gallavio.client.mediatype.BaseTupleFiller;
import com.gallavio.client.source.Folders;
import com.gallavio.client.source.MediaSyncItem;
import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.sapisync.source.MediaJSONObject;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.StringUtil;
import com.gallavio.util.ThumbnailsUtil;

import java.util.Hashtable;

public class PictureTupleFiller extends BaseTupleFiller {

    private final String TAG_LOG = PictureTupleFiller.class.getSimpleName();

    public PictureTupleFiller(Folders folders, MediaUtils mediaUtils) {
        super(folders, mediaUtils);
    }

    @Override
    public void populateTupleWithMetadata(Tuple tuple, Tuple oldTuple,
                                          MediaSyncItem itemMap) {
        // The base class runs first so the shared columns are set before the picture columns;
        // preferredThumbDimension and preferredPreviewDimension used below are inherited from it.
        super.populateTupleWithMetadata(tuple, oldTuple, itemMap);

        MediaJSONObject mediaJSONObj = itemMap.getMediaJSONObject();
        // -1 marks an unknown size and is what gets written to exif_width or exif_height when the
        // EXIF value is missing or not a number.
        long width = -1;
        long height = -1;
        Hashtable exifs = mediaJSONObj.getExifs();
        if (exifs != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Found exif in picture metadata, saving to db");
            }
            String model = (String)exifs.get("Model");
            String maker = (String)exifs.get("Make");
            String widthStr = (String)exifs.get("Exif Image Width");
            String heightStr = (String)exifs.get("Exif Image Length");
            String orientation = (String)exifs.get("Orientation");

            // Missing maker or model is stored as an empty string, not null; single quotes are
            // stripped, so O'Cam is stored as OCam.
            if (maker == null) {
                maker = "";
            } else {
                maker = StringUtil.replaceAll(maker,"'","");
            }
            if (model == null) {
                model = "";
            } else {
                model = StringUtil.replaceAll(model,"'","");
            }

            tuple.setField(tuple.getColIndexOrThrow("exif_device_model"), model);
            tuple.setField(tuple.getColIndexOrThrow("exif_device_maker"), maker);

            // A parse failure is logged and leaves width at -1 instead of aborting the fill.
            if (widthStr != null) {
                try {
                    width = Long.parseLong(widthStr);
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Received invalid exif width " + widthStr);
                }
            }
            tuple.setField(tuple.getColIndexOrThrow("exif_width"), width);

            if (heightStr != null) {
                try {
                    height = Long.parseLong(heightStr);
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Received invalid exif width " + heightStr);
                }
            }
            tuple.setField(tuple.getColIndexOrThrow("exif_height"), height);

            // Orientation is stored as received and may be null.
            tuple.setField(tuple.getColIndexOrThrow("exif_orientation"), orientation);
        }

        // Tuples whose table lacks this column skip the step, since getColIndexOrThrow would
        // otherwise throw.
        if (tuple.containsColumn("thumbnail_aspect_ratio")) {
            float aspectRatio = 0;
            MediaJSONObject.JSONFileThumbnail[] thumbnails = ThumbnailsUtil.getBestMatchingThumbnails(mediaJSONObj, preferredThumbDimension, preferredPreviewDimension);

            // The first thumbnail wins; EXIF is used only when both sides are positive, e.g. no
            // thumbnail and EXIF 4000 by 3000 gives computeAspectRatio(4000, 3000), and with
            // neither the ratio stays 0 and is still stored.
            if (thumbnails != null && thumbnails.length > 0 && thumbnails[0] != null) {
                aspectRatio = ThumbnailCreationInfo.computeAspectRatio(thumbnails[0].getWidth(), thumbnails[0].getHeight());
            } else if (width > 0 && height > 0) {
                // Narrowed to int to match computeAspectRatio's parameters.
                aspectRatio = ThumbnailCreationInfo.computeAspectRatio((int) width, (int) height);
            }

            tuple.setField(tuple.getColIndexOrThrow("thumbnail_aspect_ratio"),
                    ThumbnailCreationInfo.plainAspectRatioToDb(aspectRatio));
        }
    }
}
