package com.gallavio.android.mediatype.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.gallavio.android.ContentResolverHelper;
import com.gallavio.android.activities.CollectionPictureItemPreviewFragment;
import com.gallavio.android.activities.PictureSourceHolderFragment;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypeContentResolver;
import com.gallavio.client.mediatype.picture.PictureMediaTypePlugin;
import com.gallavio.client.source.EmptyCallback;
import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.client.source.ThumbnailsFactory;
import com.gallavio.client.source.local.LocalItemMetadataFiller;
import com.gallavio.client.source.local.LocalUpdateDetectionPolicy;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.storage.Tuple;
import com.gallavio.util.DateUtil;
import com.gallavio.util.Log;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.annotation.Nullable;

/**
 * {@link PictureMediaTypePlugin} for Android
 */
public class AndroidPictureMediaTypePlugin extends PictureMediaTypePlugin {
    
    private static final String TAG_LOG = "AndroidPictureMediaTypePlugin";

    /**
     * Creation dates (in milliseconds) that are not greater than this value are considered invalid.
     */
    private final long INVALID_CREATION_DATE_LIMIT = 5 * 1000;

    @Override
    public File getLocalDefaultDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    public Object createItemPreviewFragment(Tuple item) {
        return new PictureSourceHolderFragment();
    }

    @Override
    public Object createCollectionItemPreviewFragment() {
        return new CollectionPictureItemPreviewFragment();
    }

    @Override
    public ThumbnailView createMosaicThumbnailViewFromScreen(Screen screen) {
        // The screen must be an Activity, or this cast throws ClassCastException. The same holds
        // for every view factory below.
        return new PictureMosaicThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createOperationsThumbnailViewFromScreen(Screen screen) {
        return new PictureOperationThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createGridThumbnailViewFromScreen(Screen screen) {
        return new PictureThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createListThumbnailViewFromScreen(Screen screen) {
        // Grid, list and family views all share the plain picture thumbnail.
        return new PictureThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createLabelThumbnailViewFromScreen(Screen screen) {
        return new PictureLabelThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createCollaborativeLabelThumbnailViewFromScreen(Screen screen) {
        // create reduced collaborative label thumbnail
        return new PictureCollaborativeLabelThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createCoverThumbnailViewFromScreen(Screen screen) {
        return new PictureLabelCoverThumbnailView((Activity)screen);
    }

    @Override
    public ThumbnailView createFamilyThumbnailViewFromScreen(Screen screen) {
        return new PictureThumbnailView((Activity) screen);
    }

    @Override
    public Object getMediaProviderUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public Object getThumbnailsProviderUri() {
        return MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    }

    @Override
    public boolean createThumbnail(MediaUtils mu, String filePath, int size, int quality, boolean compression,
                                   ThumbnailCreationInfo thumbnailCreationInfo, Context applicationContext) {
        // first: try to get a resized version of the image

        int counterRotation = computeCounterRotation(filePath, applicationContext);
        // Rotation is applied only on the resize path; the fallback below receives no rotation, so
        // its thumbnail may not be upright.
        boolean resized = mu.resizeImage(filePath, size, quality, counterRotation, compression, thumbnailCreationInfo, applicationContext);
        if (resized) {
            return true;
        }
        // second: fall back to creating the picture thumbnail directly
        return mu.createPictureThumbnail(filePath, size, quality, thumbnailCreationInfo);
    }

    /**
     * Compute the counter rotation needed to show upright the picture specified in the passed picturePath.
     * The return values are expressed in degrees: one of 0, 90, 180, 270. If no information is stored in the meta data of the
     * picture about the rotation angle, 0 is returned. The rotation computed by this function must be applied to the thumbnail,
     * in order to show it upright.
     * @param picturePath the uri of the picture for which the counter rotation angle must be generated.
     * @param applicationContext the android application context
     * @return the counter rotation angle for the picture being analyzed
     */
    private static int computeCounterRotation(String picturePath, Context applicationContext) {
        // access the content resolver and get the orientation data
        ContentResolver contentResolver = applicationContext.getContentResolver();
        // first try to see if there is a content resolver associated with the URI and get the data from there
        Cursor c = contentResolver.query(Uri.parse(picturePath), new String[] {}, null, null, null);

        int angle = 0;

        // A null cursor means no content provider answered for this string, so it is read as a
        // plain file path through EXIF instead.
        if (c == null){
            try {
                // second: use the orientation flag in the exif metadata checking all possible values
                ExifInterface picExif = new ExifInterface(picturePath);
                // Only the three pure rotations are mapped; any other orientation value, or a
                // missing tag, leaves the angle at 0.
                int exifOrientation = picExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (ExifInterface.ORIENTATION_ROTATE_90 == exifOrientation) {
                    angle = 90;
                } else if (ExifInterface.ORIENTATION_ROTATE_180 == exifOrientation) {
                    angle = 180;
                } else if (ExifInterface.ORIENTATION_ROTATE_270 == exifOrientation) {
                    angle = 270;
                }
            } catch (Exception | StackOverflowError e) {}

        } else {
            try {
                // Only a single matching row is used; zero or several rows leave the angle at 0.
                // The cursor is closed either way.
                if (c.getCount() == 1) {
                    c.moveToFirst();
                    // get the column with index "orientation" from the query above
                    angle = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                }
            } finally {
                // Close the Cursor
                c.close();
            }
        }
        // Also reached when EXIF reading failed above, in which case the logged angle is the
        // default 0.
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Rotation angle found is " + angle);
        }

        return angle;
    }

    @Override
    public LocalUpdateDetectionPolicy getSourceLocalUpdateDetectionPolicy() {
        return new PictureLocalUpdateDetectionPolicy();
    }

    @Override
    public LocalItemMetadataFiller.MetadataCommittedCallback fillItemWithMetadata(Tuple item, File file, boolean extractExifData, boolean fullMetaData,
                                                          ThumbnailsFactory thumbnailsFactory) {
        ExifInterface picExif;
        try {
            // use the picture Exif interface to extract the required data from the picture file
            picExif = new ExifInterface(file.getPath());
        } catch (Throwable t) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, () -> "Unable to extract EXIF information from local file " + file.getPath());
            }
            // Returns null, not an EmptyCallback, and sets no fields at all, not even resolution
            // or orientation.
            return null;
        }

        if (extractExifData) {
            String date = picExif.getAttribute(ExifInterface.TAG_DATETIME);
            // create the image creation date from EXIF data
            if (date != null) {
                // EXIF stores "YYYY:MM:DD HH:MM:SS". Removing colons and quotes and turning the
                // space into T gives "YYYYMMDDTHHMMSS". The trailing Z below makes it parse as
                // UTC.
                date = StringUtil.replaceAll(date, ":", "");
                date = StringUtil.replaceAll(date, "'", "");
                date = StringUtil.replaceAll(date, " ", "T");
                if (!date.equalsIgnoreCase("Z")) {
                    date = String.format("%sZ", date);
                }

                try {
                    Calendar cal = DateUtil.parseDateTime(date);
                    // drop the milliseconds from the parsed date
                    cal.set(Calendar.MILLISECOND, 0);
                    long creationDate = cal.getTime().getTime();
                    // Dates at or below 5000 ms after the epoch are dropped, and creation_date
                    // keeps whatever value it already had.
                    if (creationDate > INVALID_CREATION_DATE_LIMIT) {
                        // set only if is a valid creation date
                        item.setField(item.getColIndexOrThrow("creation_date"), creationDate);
                    }
                } catch (Exception e) {
                    if (Log.isLoggable(Log.INFO)) {
                        Log.info(TAG_LOG, "Cannot parse EXIF creation date " + date);
                    }
                }
            }
        }

        setAttributeFromExif(item, extractExifData, picExif);

        return new EmptyCallback();
    }

    @Override
    public LocalItemMetadataFiller.MetadataCommittedCallback fillItemWithMetadata(Tuple item, Uri uri, boolean extractExifData, boolean fullMetaData,
                                                          ThumbnailsFactory thumbnailsFactory, Context context) {

        if (extractExifData) {
            // The provider's date is stored as soon as it is read. The file path below may later
            // overwrite it with the EXIF date.
            long originalDate = ContentResolverHelper.Companion.getDefaultImplementation(context).getCreationDate(uri);
            // adjust the time with the default time zone offset
            originalDate += TimeZone.getDefault().getOffset(originalDate);

            // Unlike the file path, no lower limit is checked here, so any value from the provider
            // is stored. For example, in a UTC+2 zone, 7,200,000 ms have been added to it.
            item.setField(item.getColIndexOrThrow("creation_date"), originalDate);
        }

        // if the picture is in a local file then use it to read the exif data
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below API 29 the DATA column can give a real file path. When it does, that result is
            // returned as is, even a null one, and the stream route below is not tried.
            final File file = getRealFileFromURI(uri, context);
            if (file != null) {
                return fillItemWithMetadata(item, file, extractExifData, fullMetaData, thumbnailsFactory);
            }
        }

        // the content Uri could not be associated to a local file then use the input stream obtained from the URI directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Reading EXIF from an InputStream needs API 24. Below that only creation_date is set
            // from this URI. The try block closes the stream.
            try(InputStream is = context.getContentResolver().openInputStream(uri)) {
                ExifInterface exif = new ExifInterface(is);
                setAttributeFromExif(item, extractExifData, exif);
            } catch (Throwable t) {
                Log.error(TAG_LOG, () -> "Error reading image exif");
            }
        } else {
            Log.error(TAG_LOG, () -> "Cannot get the exif data from image");
        }

        return new EmptyCallback();
    }

    /**
     * extractExifData controls only model and maker; resolution and orientation are always copied
     * when present.
     */
    private void setAttributeFromExif(Tuple item, boolean extractExifData, ExifInterface exif) {
        if (extractExifData) {
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (StringUtil.isNotNullNorEmpty(model)) {
                item.setField(item.getColIndexOrThrow("exif_device_model"), model);
            }

            String manufacture = exif.getAttribute(ExifInterface.TAG_MAKE);
            if (StringUtil.isNotNullNorEmpty(manufacture)) {
                item.setField(item.getColIndexOrThrow("exif_device_maker"), manufacture);
            }
        }

        // it's always relevant getting picture resolution (height and width)
        int imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
        int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
        // A default of -1 marks a missing tag, so both dimensions must be positive before either
        // is stored.
        if (imageHeight > 0 && imageWidth > 0) {
            item.setField(item.getColIndexOrThrow("exif_height"), imageHeight);
            item.setField(item.getColIndexOrThrow("exif_width"), imageWidth);
        }

        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (StringUtil.isNotNullNorEmpty(orientation)) {
            // The orientation is stored as the raw EXIF string, not converted to degrees.
            item.setField(item.getColIndexOrThrow("exif_orientation"), orientation);
        }
    }

    @Nullable
    private File getRealFileFromURI(final Uri uri, final Context context) {
       Cursor cursor = null;
       try {
           final String[] DATA = { MediaStore.Images.Media.DATA };
           // Returns null when the cursor is null, has no rows, or the query throws. The cursor is
           // closed on every path.
           cursor = context.getContentResolver().query(uri, DATA, null, null, null);
           if (cursor != null && cursor.moveToFirst()) {
               int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
               cursor.moveToFirst();
               return new File(cursor.getString(column_index));
           }
       } catch (Exception ex) {
           Log.error(TAG_LOG, () -> "Error getting the file path from Uri", ex);
       } finally {
           if (cursor != null) {
               cursor.close();
           }
       }
       return null;
    }

    @Override
    public MediaTypeContentResolver createMediaTypeContentResolver(Controller controller, Object context) {
        // The context must be an Android Context, or the cast throws.
        return new PictureMediaTypeContentResolver(controller, (Context)context);
    }

    @Override
    public int getChromeCastMediaType() {
        return 4;
    }

    @Override
    public String getThumbnailsProviderDataColumn() {
        return MediaStore.Images.Thumbnails.DATA;
    }

    @Override
    public String getThumbnailsProviderItemIdColumn() {
        return MediaStore.Images.Thumbnails.IMAGE_ID;
    }
}
