/*
 * Builds a picture of the day from two sources and stores any result under
 * LocalPOTDRepository.STORE_KEY. Local asks the media client for one picture. Only when that list
 * is empty does it pick a random camera image from MediaStore. Remote parses the
 * picture-of-the-day metadata, and parse errors yield an empty result. Storing happens in
 * doOnSuccess, so an empty Maybe stores nothing.
 */
package com.gallavio.firsthighlight

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import com.gallavio.media.sapi.IMediaClient
import com.gallavio.preferences.StoreWrapper
import com.gallavio.sapisync.sapi.IPicOfTheDaySapiManager
import com.gallavio.sapisync.sapi.MetadataBasicInfoParser
import com.gallavio.util.Log
import com.gallavio.util.MediaUtils
import io.reactivex.Maybe
import java.io.File

class LocalPOTDGenerators {
    class Local(private val contentResolver: ContentResolver,
                private val mediaClient: IMediaClient, private val store: StoreWrapper,
                private val mediaUtils: MediaUtils) {
        fun generateLocalPictureOfTheDay(): Maybe<LocalPictureOfTheDay> {
            return mediaClient.getPictures(1)
                    .flatMapMaybe {
                        // A non-empty client list yields an empty Maybe, so nothing is generated
                        // or stored in that case.
                        if(it.isEmpty()) {
                            retrieveImageFromContentProvider()
                        } else {
                            Maybe.empty()
                        }
                    }
                    .map {
                        // Passes the current system time together with the image's dateTaken.
                        LocalPictureOfTheDay(Provider.Local(it.id).toMerged(),
                                POTDEffect.THE_ONLY_FILTER_WE_LIKE.name,
                                System.currentTimeMillis(), it.dateTaken)
                    }.doOnSuccess(::storeLocalPictureOfTheDay)
        }

        private fun storeLocalPictureOfTheDay(it: LocalPictureOfTheDay) {
            Log.debug(LocalPOTDRepository.TAG_LOG) { "Storing new local pic of the day" }
            store.set(LocalPOTDRepository.STORE_KEY, it)
        }

        internal fun retrieveImageFromContentProvider(): Maybe<LocalPOTDRepository.ContentProviderImage> {
            return Maybe.fromCallable {
                // The query asks for all columns of external images with no filter. A null cursor
                // makes the callable return null, which fromCallable turns into an empty Maybe, as
                // does an empty list.
                val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
                val result = cursor?.use {
                    // The sequence yields the same cursor object at every step. Because the
                    // sequence is lazy, each row is filtered and mapped before moveToNext advances
                    // the cursor.
                    val contentProviderImageList = generateSequence{if(it.moveToNext()) it else null}
                            .filter(::isCameraItem)
                            .map {
                                val idColumn = it.getColumnIndex(MediaStore.Images.Media._ID)
                                val dateColumn = it.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)

                                val id = it.getLong(idColumn)
                                // DATE_ADDED is in seconds and is scaled to milliseconds, so 1500
                                // becomes 1500000.
                                val date = it.getLong(dateColumn) * 1000
                                LocalPOTDRepository.ContentProviderImage(id, date)
                            }.toList()

                    if (contentProviderImageList.isNotEmpty()) {
                        // Any one of the matching rows can be chosen, so repeated calls may give
                        // different pictures.
                        contentProviderImageList.random()
                    } else {
                    null
                    }
                }

                result
            }
        }

        internal fun isCameraItem(cursor: Cursor): Boolean {
            // From Android Q onward, the bucket display name is compared with guessed DCIM names.
            // A failed read gives null instead of throwing.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val bucketName = kotlin.runCatching {
                    cursor.getString(columnIndex)
                }.getOrNull()
                bucketName in mediaUtils.guessedDCIMBucketNames
            } else {
                // Older versions compare a numeric bucket id with hashes of the DCIM paths.
                getBucketId(cursor) in getDCIMBuckets()
            }
        }

        @Suppress("DEPRECATION")
        @SuppressLint("Deprecation")
        private fun getBucketId(cursor: Cursor): Int {
            // Uses BUCKET_ID when that column exists. Otherwise it hashes the lowercased parent
            // folder of DATA, and otherwise it returns -1.
            return when {
                cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID) != -1 -> {
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                }
                cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1 -> {
                    val data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val parentDataLowercase = File(data).parent.toLowerCase()
                    parentDataLowercase.hashCode()
                }
                else -> -1
            }
        }

        //BucketId is lowercase hash code of folder
        internal fun getDCIMBuckets(): List<Int> {
            // Each DCIM path is lowercased and hashed the same way as the DATA fallback, so the
            // two values can be compared with in.
            return ArrayList<Int>().apply {
                mediaUtils.dcimBuckets.forEach { path ->
                    path.toLowerCase().hashCode().also {
                        add(it)
                    }
                }
            }
        }
    }

    class Remote(private val store: StoreWrapper,
                 private val potdSapiManager: IPicOfTheDaySapiManager) {
        fun generateRemotePictureOfTheDay(): Maybe<LocalPictureOfTheDay> {
            // Errors complete the Maybe empty instead of failing it, so nothing is stored on
            // error.
            return MetadataBasicInfoParser().parseMetadataBasicInfo(potdSapiManager.picOfTheDay)
                    .onErrorComplete()
                    .map {
                        // Unlike the local result, the effect is null here, and the date comes
                        // from the metadata's creation date in milliseconds.
                        LocalPictureOfTheDay(Provider.Remote(it.guid, it.bigThumbUrl).toMerged(),
                                null, System.currentTimeMillis(),
                                it.creationDate.toInstant().millis)
                    }.doOnSuccess(::storeLocalPictureOfTheDay)
        }

        private fun storeLocalPictureOfTheDay(it: LocalPictureOfTheDay) {
            Log.debug(LocalPOTDRepository.TAG_LOG) { "Storing new local pic of the day" }
            store.set(LocalPOTDRepository.STORE_KEY, it)
        }
    }
}
