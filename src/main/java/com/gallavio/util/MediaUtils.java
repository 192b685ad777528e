package com.gallavio.util;

import android.content.Context;
import android.net.Uri;

import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.functional.Optional;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Platform media operations: storage paths, MediaProvider queries, resizing and thumbnails.
 */
public interface MediaUtils {

    /**
     * Plain holder of music tags. Duration and track number are kept as strings and not parsed
     * here.
     */
    public static class MusicContentMetadata {
        public String artist;
        public String album;
        public String genre;
        public String duration;
        public String trackNumber;
        public String title;
    }

    /**
     * Sentinel item id meaning no item was found.
     */
    public static final long ITEMID_NOT_FOUND = -1;

    public Vector<String> getAllStorageCardsAvailable();

    /**
     * Get the the paths of the DCIM directories
     */
    public Vector<String> getDCIMDirectoriesPath();

    /**
     * Given a list of movie directories path, it returns one of the DCIM directory path
     * that is an upper level of the movie directories path. Otherwise returns empty.
     */
    public Vector<String> getDCIMDirectoriesPath(Vector<String> movieDirectoryPathList);

    /**
     * Get the path of the directory where pictures will be stored
     */
    @Deprecated
    public Vector<String> getDCIMBuckets();

    /**
     * Get a set of names of the guessed DCIM buckets, that is the path of each guessed
     * bucket stripped of queries, everything before the file name, extension.
     * This might contain duplicates, unlike {@code getDCIMBuckets()}
     * @return the names of the DCIM buckets
     */
    public Set<String> getGuessedDCIMBucketNames();

    /**
     * Connects to the native MediaProvider to see if a file exists.
     * Files are stored on the sdcard in different ways. This depends on the underlying
     * operating system. All are real files though and simple operations such as listing
     * directories will pick them up. We use the MediaProvider to check for a file because
     * the MediaProvider maintains an index of sdcard files that need an update or a write
     * before the file is available as a real file. This will discover those files and make
     * sure the index is kept up to date.
     */
    public boolean itemExists(String filePath);

    /**
     * Checks if the specified item exists in the system.
     * @param uri the item's URI to check
     * @return boolean {@code true} if the item exists; {@code false} otherwise
     */
    public boolean itemExistsByUri(String uri);

    /**
     * Delete an item from the file system.
     *
     * @param folderPath the path where the item is stored
     * @param itemNumber the media number
     */
    public void deleteMediaItemFromProvider(String folderPath, String itemNumber);

    /**
     * Resize the photo located at the filePath and save it into a temp directory.
     *
     * @param filePath the path of the original photo
     * @param thumbnailCreationInfo an info object that can be used to pass information between
     * the code that initiates the resize and the code that handles the actual resize
     * @param context the activity from where resizing has been called
     *
     * @return true if the image can be resized, false otherwise.
     */
    public boolean resizeImage(String filePath, int width, int height, int maxFileSize, ThumbnailCreationInfo thumbnailCreationInfo, Context context);

    /**
     * Resize the photo located at the filePath and save it into a temp directory.
     *
     * @param filePath the path of the original photo
     * @param keepOrigAspectRatio preserves the original aspect ratio of the source image.
     * @param thumbnailCreationInfo an info object that can be used to pass information between
     * the code that initiates the resize and the code that handles the actual resize
     * @param context the activity from where resizing has been called
     *
     * @return true if the image can be resized, false otherwise.
     */
    public boolean resizeImage(String filePath, int width, int height, int maxFileSize, boolean keepOrigAspectRatio, ThumbnailCreationInfo thumbnailCreationInfo, Context context);

    /**
     * Resize the photo located at the filePath and save it into a temp directory.
     *
     * @param filePath the path of the original photo
     * @param thumbnailCreationInfo an info object that can be used to pass information between
     * the code that initiates the resize and the code that handles the actual resize
     * @param context the activity from where resizing has been called
     *
     * @return true if the image can be resized, false otherwise.
     */
    public boolean resizeImage(String filePath, int width, int height, ThumbnailCreationInfo thumbnailCreationInfo, Context context);

    /**
     * The same metadata can be read from a content Uri or from a file path.
     */
    public MusicContentMetadata getMusicMetadata(Uri musicUri);
    public MusicContentMetadata getMusicMetadata(String musicPath);


    /**
     * Creates a thumbnail file from a video file, using Android's built-in
     * thumbnail generation utility
     */
    public boolean createVideoThumbnail(
            String vidPath,
            int miniThumbLength,
            int miniThumbHeight,
            ThumbnailCreationInfo thumbnailCreationInfo);

    /**
     * Creates a thumbnail file form an image file
     */
    public boolean createPictureThumbnail(
            String imgPath,
            int miniThumbLength,
            int miniThumbHeight,
            ThumbnailCreationInfo thumbnailCreationInfo);

    /**
     * Refresh the contents of the MediaProvider with the media stored in the folder
     * specified by the given path.
     *
     * @param folderPath the path of the folder to be refreshed
     */
    public void refreshMediaProvider(String folderPath);

    public Dimension getPreferredPreviewDimension();

    public Dimension getPreferredThumbnailDimension();

    public File getCacheDirectory();

    public String getDCIMDirectoryPath(String bucketName);

    /**
     * Video duration looked up by content Uri. The overload below looks it up by item id.
     */
    public long getVideoDuration(Uri videoUri);

    long getVideoDuration(long itemId);

    /**
     * Returns the total size of all the items referenced by the given Uri after applying the
     * selectionArgs values to the selection statement.
     *
     * @param myURI         the Uri of the item for which to get the total size
     * @param selectionArgs the {@link List} of bucket names to be applied to the selection statement
     * @return the total size of all the items
     */
    long getItemsTotalSizeFromProviderWithBucketNames(Uri myURI, List<String> selectionArgs);

    /**
     * Returns the total size of all the items referenced by the given Uri after applying the
     * selectionArgs values to the selection statement.
     *
     * @param myURI         the Uri of the item for which to get the total size
     * @param selectionArgs the {@link List} of bucket id's to be applied to the selection statement
     * @return the total size of all the items
     */
    long getItemsTotalSizeFromProviderWithBucketIds(Uri myURI, List<Integer> selectionArgs);

    /**
     * Counterpart of the total-size methods that counts items instead of summing their sizes, with
     * bucket names as selection args.
     */
    int getItemsCountFromProviderWithBucketNames(Uri myURI, List<String> selectionArgs);

    /**
     * Same count, with bucket ids as selection args.
     */
    int getItemsCountFromProviderWithBucketIds(Uri myURI, List<Integer> selectionArgs);

    /**
     * randomCount is the number of random items requested from those matching the bucket ids.
     */
    List<Uri> getRandomItemsFromProviderWithBucketIds(Uri myURI, List<Integer> selectionArgs, int randomCount);

    /**
     * Same random selection, with bucket names as selection args.
     */
    List<Uri> getRandomItemsFromProviderWithBucketNames(Uri myURI, List<String> selectionArgs, int randomCount);

    /**
     * A FileProvider Uri is a content Uri that other apps can open without direct file access.
     */
    public Uri getUriFromFileProvider(File givenFile);

    /**
     * The selection holds item ids. The result is true if the face hint was already shown for at
     * least one of them.
     */
    public boolean isFaceHintHasBeenDisplayedForAnyOf(Vector<Long> selection);

    /**
     * Attempt to find an external SD card directory, while avoiding built-in storage.
     * A suitable directory might point to a removable SD card, or to an unmounted
     * internal mass-storage partition, and it might even have the same path as
     * the built-in directory, depening on the exact manufacturer implementation.
     *
     * @return The most suitable path or none if unable to find at runtime
     */
    public Optional<String> guessRemovableSdCardPath();
}
