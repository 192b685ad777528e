/*
 * Builds, caches and stores the local picture of the day. A fresh stored record is served first.
 * Otherwise the remote generator and then the local one are tried, and each newly generated
 * picture can trigger a notification built from its small bitmap. Source images come from the
 * media store or a URL, are turned upright from their EXIF orientation and are optionally
 * filtered. They are then cached as a large and a small bitmap keyed by the picture's hash. The
 * other operations act only on a fresh stored record and save copies with changed flags.
 */
package com.gallavio.firsthighlight

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.provider.MediaStore

import androidx.annotation.VisibleForTesting
import androidx.exifinterface.media.ExifInterface

import com.gallavio.preferences.StoreWrapper
import com.gallavio.util.BitmapUtils
import com.gallavio.util.IDiskCache
import com.gallavio.util.Log
import com.gallavio.util.MediaUtils
import com.gallavio.util.safeSubscribe
import com.gallavio.util.toNullable
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

/**
 * Keeps only the id for a local provider, or only the guid and url for a remote one, so
 * MergedProvider.toProvider can rebuild the right kind from whether id is set.
 */
fun Provider.toMerged(): MergedProvider = when (this) {
    is Provider.Local -> MergedProvider(id, null, null)
    is Provider.Remote -> MergedProvider(null, guid, url)
}

/**
 * The notification, face detector and generators are optional. When the notification is null, no
 * notification is shown. Without a face detector, thumbnails are cropped around the centre. A null
 * generator contributes nothing.
 */
class LocalPOTDRepository(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val store: StoreWrapper,
    private val cache: IDiskCache,
    @VisibleForTesting
    internal val imageImporter: ImageImporter,
    private val contentUtilsWrapper: ContentUtilsWrapper,
    @VisibleForTesting
    internal val notification: LocalPOTDNotification? = null,
    private val faceDetector: IFaceDetector? = null,
    private val localGenerator: LocalPOTDGenerators.Local? = null,
    private var remoteGenerator: LocalPOTDGenerators.Remote? = null
) {


    /**
     * Empty when nothing is stored, or when the record is stale, meaning more than
     * LOCAL_POTD_DURATION (one day) past its creationDate. Marking, importing, discarding and URI
     * retrieval all go through this check.
     */
    private val storedPictureOfTheDayIfFresh: Maybe<LocalPictureOfTheDay>
        get() = storedPictureOfTheDay
            .filter { !it.isStale }

    private val storedPictureOfTheDay: Maybe<LocalPictureOfTheDay>
        get() = store.store[STORE_KEY, LocalPictureOfTheDay::class.java]

    /**
     * Reads the stored record whether or not it is stale, and yields 0 when nothing is stored;
     * cachedPictureCreationDate behaves the same way for creationDate.
     */
    val cachedPictureDateTaken: Long
        get() = store.store.getOptional<LocalPictureOfTheDay>(STORE_KEY, LocalPictureOfTheDay::class.java).toNullable()?.dateTaken ?: 0

    val cachedPictureCreationDate: Long
        get() = store.store.getOptional<LocalPictureOfTheDay>(STORE_KEY, LocalPictureOfTheDay::class.java).toNullable()?.creationDate ?: 0

    /**
     * Sources are tried in order: fresh stored record, then remote generator, then local
     * generator. A missing generator, or one whose chain errors (including a notification
     * failure), becomes empty so the next source is tried. The result is empty if all three yield
     * nothing. Only generated pictures pass through showNotification, never the stored one.
     */
    fun getLocalPictureOfTheDay(): Maybe<LocalPictureOfTheDay> =
        storedPictureOfTheDayIfFresh
            .switchIfEmpty(
                remoteGenerator?.generateRemotePictureOfTheDay()
                    ?.compose(showNotification())
                    ?.onErrorComplete() ?: Maybe.empty()
            )
            .switchIfEmpty(
                localGenerator?.generateLocalPictureOfTheDay()
                    ?.compose(showNotification())
                    ?.onErrorComplete() ?: Maybe.empty()
            )
            .subscribeOn(Schedulers.io())

    /**
     * Loads the small bitmap for each emitted picture and shows it before passing the picture on.
     * With no notification object the Maybe is returned unchanged, and a bitmap failure fails the
     * Maybe.
     */
    private fun showNotification(): MaybeTransformer<LocalPictureOfTheDay, LocalPictureOfTheDay> =
        MaybeTransformer {
            notification?.let { notification ->
                it.flatMapSingle { potd ->
                    getSmallBitmap(potd)
                        .map { bitmap ->
                            notification.show(bitmap)
                            potd
                        }
                }.toMaybe()
            } ?: it
        }

    /**
     * On a cache hit the large bitmap is returned directly. On a miss, generateAndPersistBitmaps
     * runs blocking inside map, on the subscribing thread. It fills both cache slots, and the
     * first element of the pair is taken.
     */
    fun getLargeBitmap(localPictureOfTheDay: LocalPictureOfTheDay): Single<Bitmap> {
        return Single.just(localPictureOfTheDay)
            .map {
                val hash = localPictureOfTheDay.computeImageUniqueHash()
                cache.getBitmap(FILE_CACHE_KEY + hash)?.also {
                    Log.debug(TAG_LOG, "Returning cached local big POTD")
                } ?: generateAndPersistBitmaps(it).blockingGet().first
            }
    }

    /**
     * Same as getLargeBitmap but for the small thumbnail, taking the second element on a miss.
     * Both keys share one hash, e.g. a provider hashing to 123 with no filter gives
     * THUMB_CACHE_KEY + "123_0".
     */
    fun getSmallBitmap(localPictureOfTheDay: LocalPictureOfTheDay): Single<Bitmap> {
        return Single.just(localPictureOfTheDay)
            .map {
                val hash = localPictureOfTheDay.computeImageUniqueHash()
                cache.getBitmap(THUMB_CACHE_KEY + hash)?.also {
                    Log.debug(TAG_LOG, "Returning cached local small POTD")
                } ?: generateAndPersistBitmaps(it).blockingGet().second
            }
    }

    fun generateAndPersistBitmaps(localPictureOfTheDay: LocalPictureOfTheDay): Single<Pair<Bitmap, Bitmap>> =
        Single.fromCallable {
            val hash = localPictureOfTheDay.computeImageUniqueHash()
            Log.debug(TAG_LOG, "Creating new ")
            // The rebuilt provider selects the overload that loads the source image, from the
            // media store or over the network.
            val bigThumbnail = when (val provider = localPictureOfTheDay.provider.toProvider()) {
                is Provider.Local -> retrieveBiggerSizeThumbnail(localPictureOfTheDay, provider)
                is Provider.Remote -> retrieveBiggerSizeThumbnail(localPictureOfTheDay, provider)
            }
            // The large bitmap is cached before the small one is derived, so it survives if
            // thumbnail generation throws.
            cache.putBitmap(FILE_CACHE_KEY + hash, bigThumbnail)
            val smallThumbnail = smartGenerateThumbnails(bigThumbnail)
            cache.putBitmap(THUMB_CACHE_KEY + hash, smallThumbnail)
            Pair(bigThumbnail, smallThumbnail)
        }

    private fun smartGenerateThumbnails(bitmap: Bitmap): Bitmap {
        Log.debug(TAG_LOG, "Generating smart thumbnail for picture")
        // Falls back to (0.5, 0.5) when there is no detector or it returns null; the crop is
        // THUMB_SIZE by THUMB_HEIGHT (512 and 300).
        val face = faceDetector?.detectProminentFace(bitmap) ?: PointF(0.5f, 0.5f)
        return BitmapUtils.scaleCropAroundPoint(bitmap, THUMB_SIZE, THUMB_HEIGHT, face.x, face.y)
    }

    /**
     * Scales to FILE_SIZE (2048); called only when a filter is named, so unfiltered pictures keep
     * their decoded size.
     */
    private fun generateBiggerThumbnail(bitmap: Bitmap): Bitmap =
        BitmapUtils.getScaledBitmap(bitmap, FILE_SIZE, true)

    fun getLocalPictureOfTheDayBiggerThumbnail(localPictureOfTheDay: LocalPictureOfTheDay): Maybe<Bitmap> =
        Maybe.just(localPictureOfTheDay).flatMap { getLargeBitmap(it).toMaybe() }

    /**
     * Already displayed records are skipped, so no redundant write happens. The Completable also
     * completes without writing when no fresh record exists.
     */
    fun markAsOpened(): Completable =
        storedPictureOfTheDayIfFresh
            .filter { !it.displayed }
            .map { it.copy(displayed = true) }
            .doOnSuccess(::storeLocalPictureOfTheDay)
            .ignoreElement()

    /**
     * Saves the large bitmap as a JPEG and hands it to the importer with dateTaken as creation
     * date. The record is then stored with importedPath and displayed set. The record is written
     * only after importImageFile returns, so a throwing import leaves it unchanged. With no fresh
     * record, flatMapSingle signals NoSuchElementException.
     */
    fun importLocalPicture(): Completable =
        storedPictureOfTheDayIfFresh
            .flatMapSingle { pic ->
                saveImageFile(pic)
                    .doOnSuccess { imageImporter.importImageFile(file = it, creationDate = pic.dateTaken) }
                    .doAfterSuccess { storeLocalPictureOfTheDay(pic.copy(importedPath = it.absolutePath, displayed = true)) }
            }
            .ignoreElement()

    @VisibleForTesting
    internal fun saveImageFile(pic: LocalPictureOfTheDay) =
        getLocalPictureOfTheDayBiggerThumbnail(pic)
            .flatMapSingle { saveBitmapToLocalPicture(pic, it) }


    /**
     * Emits true after saving discarded = true on the fresh record, or false with no write when
     * none exists; undiscard mirrors this with the flag cleared.
     */
    fun discard(): Single<Boolean> = storedPictureOfTheDayIfFresh
        .map { it.copy(discarded = true) }
        .doAfterSuccess(::storeLocalPictureOfTheDay)
        .map { true }
        .toSingle(false)

    fun undiscard(): Single<Boolean> = storedPictureOfTheDayIfFresh
        .map { it.copy(discarded = false) }
        .doAfterSuccess(::storeLocalPictureOfTheDay)
        .map { true }
        .toSingle(false)

    @VisibleForTesting
    internal fun saveBitmapToLocalPicture(
        pic: LocalPictureOfTheDay,
        bitmap: Bitmap
    ): Single<File> {
        return Single.fromCallable {
            val hash = pic.computeImageUniqueHash()
            // The name depends only on the hash, so saving the same picture again overwrites the
            // same file in the cache directory, e.g. 123_0.jpg.
            val file = File(context.cacheDir, "$hash.jpg")
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
                it.flush()
            }
            file
        }
    }

    private fun retrieveBiggerSizeThumbnail(
        localPictureOfTheDay: LocalPictureOfTheDay,
        provider: Provider.Remote
    ): Bitmap {
        // The whole image is read into memory so the same bytes can be decoded and, through a
        // second stream, read for EXIF orientation.
        val bytes = FirebasePerfUrlConnection.openStream(URL(provider.url)).use { it.readBytes() }
        val remoteBitmap =
            BitmapFactory.decodeByteArray(
                bytes, 0,
                bytes.size
            )
        val orientedBitmap = rotateImage(remoteBitmap) { bytes.inputStream() }
        // Remote images are rotated before filtering; a named filter also scales to FILE_SIZE
        // first.
        return localPictureOfTheDay.filterName
            ?.let { contentUtilsWrapper.processFilter(it, generateBiggerThumbnail(orientedBitmap)) }
            ?: orientedBitmap
    }

    @VisibleForTesting
    public
    /**
     * Replaces whatever record is under STORE_KEY; every flag change above saves a modified copy
     * through here.
     */
    fun storeLocalPictureOfTheDay(it: LocalPictureOfTheDay?) {
        Log.debug(TAG_LOG, "Storing new local pic of the day")
        store.set(STORE_KEY, it)
    }

    /**
     * Decodes the media-store image into a mutable bitmap and filters it when a filter is named.
     * It then rotates the result from EXIF. The opener is a lambda so rotateImage can open a
     * second stream after use closed the first. A missing stream or undecodable image throws.
     */
    private fun retrieveBiggerSizeThumbnail(
        localPictureOfTheDay: LocalPictureOfTheDay,
        provider: Provider.Local
    ): Bitmap {
        val uri = ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            provider.id
        )

        val options = BitmapFactory.Options()
        options.inMutable = true
        val openInputStream = { contentUtilsWrapper.openInputStream(contentResolver, uri) }
        return rotateImage(openInputStream()?.use { ins ->
            BitmapFactory.decodeStream(
                ins, null, options
            )
                ?.let {
                    localPictureOfTheDay.filterName
                        ?.let { filter ->
                            contentUtilsWrapper.processFilter(
                                filter,
                                generateBiggerThumbnail(it)
                            )
                        }
                        ?: it
                }
        }!!, openInputStream)
    }

    class ContentUtilsWrapper {

        fun openInputStream(contentResolver: ContentResolver, uri: Uri): InputStream? {
            return contentResolver.openInputStream(uri)
        }

        fun processFilter(filterName: String, bitmap: Bitmap): Bitmap {
            // filterName must exactly match a POTDEffect constant, otherwise valueOf throws
            // IllegalArgumentException.
            return POTDEffect.valueOf(filterName).filter.processFilter(bitmap)
        }
    }

    companion object {
        var VERSION = "2"
            private set
        val TAG_LOG = LocalPOTDRepository::class.java.simpleName
        /**
         * VERSION is part of the store key, so records saved under a different version are not
         * read back.
         */
        val STORE_KEY =
            LocalPOTDRepository::class.java.simpleName + "_STORE_KEY" + VERSION
        /**
         * Cache keys carry no version; each lookup appends the picture hash.
         */
        val THUMB_CACHE_KEY = LocalPOTDRepository::class.java.simpleName + "_THUMB_CACHE_KEY"
        val FILE_CACHE_KEY = LocalPOTDRepository::class.java.simpleName + "_FILE_CACHE_KEY"
        const val THUMB_SIZE = 512
        const val THUMB_HEIGHT = 300
        const val FILE_SIZE = 2048
    }

    // Rotates the bitmap according to the EXIF orientation read from the provided stream
    fun rotateImage(bitmap: Bitmap, inputStreamProvider: () -> InputStream?): Bitmap {
        // With no stream, or an orientation other than the three plain rotations, the bitmap is
        // returned as is. A 90 or 270 rotation yields a copy with width and height swapped.
        return inputStreamProvider()?.use {
            val exif = ExifInterface(it)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            var rotationAngle = 0
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = 270
            }
            if (rotationAngle == 0) bitmap
            else {
                val matrix = Matrix()
                matrix.postRotate(rotationAngle.toFloat())
                Bitmap.createBitmap(
                    bitmap,
                    0, 0, bitmap.width, bitmap.height, matrix, true
                )
            }
        } ?: bitmap
    }

    /**
     * Writes the large bitmap to a file and turns it into a URI through mediaUtils. It then starts
     * markAsOpened without waiting for it. With no fresh record the Single fails with
     * NoSuchElementException.
     */
    fun retrieveUri(mediaUtils: MediaUtils): Single<Uri> {

        return storedPictureOfTheDayIfFresh
            .flatMapSingle { pic ->
                getLocalPictureOfTheDayBiggerThumbnail(pic).flatMapSingle { saveBitmapToLocalPicture(pic, it) }
            }
            .map { mediaUtils.getUriFromFileProvider(it) }
            .doAfterSuccess { markAsOpened().safeSubscribe() }
    }


    data class ContentProviderImage(
        val id: Long,
        val dateTaken: Long
    )
}
