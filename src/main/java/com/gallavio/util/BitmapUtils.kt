package com.gallavio.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.gallavio.client.source.ThumbnailCreationInfo
import com.gallavio.functional.Supplier
import com.gallavio.sapisync.source.util.HttpDownloader
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max

object BitmapUtils {
    private val TAG_LOG = BitmapUtils::class.java.simpleName

    /**
     * Returns null on any download or decode failure. BitmapFactory also returns null for
     * undecodable bytes.
     */
    fun getBitmap(url: String): Bitmap? {
        val downloader = HttpDownloader()
        val `is` = ByteArrayOutputStream()
        try {
            downloader.download(url, `is`)
            val bytes = `is`.toByteArray()
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            if (Log.isLoggable(0)) {
                Log.error(TAG_LOG, "Error downloading the image", e)
            }
            return null
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Decodes the image file at path reduced by the factor (2 gives half the width and height;
     * 1 or less, full size). Null when the file can't be decoded.
     */
    fun decodeBitmap(path: String, reduceFactor: Float): Bitmap? {
        val options = BitmapFactory.Options()
        // The decoder reduces by powers of two only: the largest one not above the factor, the
        // rest by scaling. For example a factor of 3 decodes at 1/2 and scales by 2/3.
        var sampleSize = 1
        while (sampleSize * 2 <= reduceFactor) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        val decoded = BitmapFactory.decodeFile(path, options) ?: return null
        val rest = reduceFactor / sampleSize
        if (rest <= 1f) {
            return decoded
        }
        val width = max(1, (decoded.width / rest).toInt())
        val height = max(1, (decoded.height / rest).toInt())
        val scaled = Bitmap.createScaledBitmap(decoded, width, height, true)
        if (scaled != decoded) {
            decoded.recycle()
        }
        return scaled
    }

    /**
     * On any exception the unscaled source is returned and is not recycled.
     */
    fun getScaledBitmap(source: Bitmap, requiredWidth: Int, recycleSource: Boolean): Bitmap {
        try {
            // Zero dimensions use the default ratio, which avoids dividing by zero.
            val aspectRatio =
                if (source.width == 0 || source.height == 0)
                    ThumbnailCreationInfo.getDefaultAspectRatio()
                else
                    ThumbnailCreationInfo.computeAspectRatioWithinThreshold(
                        source.width,
                        source.height
                    )
            // Height is width divided by ratio, e.g. width 300 at ratio 1.5 gives 200. A
            // non-positive ratio yields a square.
            val height =
                (if (aspectRatio > 0) (requiredWidth / aspectRatio).toInt() else requiredWidth).toDouble()
            val scaled =
                Bitmap.createScaledBitmap(source, requiredWidth, height.toInt(), false)
            // createScaledBitmap may return the source itself, and recycling it then would break
            // the result.
            if (scaled != source && recycleSource) {
                source.recycle()
            }
            return scaled
        } catch (e: Exception) {
            Log.error(TAG_LOG, Supplier { "Error in bitmap scaling" }, e)
        }
        return source
    }

    /**
     * Return a Bitmap that is scaled and cropped around the specified center point.
     *
     * @param src
     * Source bitmap
     * @param w
     * Desired width of cropped bitmap
     * @param h
     * Desired height of cropped bitmap
     * @param horizontalCenterPercent
     * Specified horizontal center as a percentage of width
     * @param verticalCenterPercent
     * Specified vertical center as a percentage of height
     * @return The scaled cropped bitmap
     */
    fun scaleCropAroundPoint(
        src: Bitmap, w: Int, h: Int,
        horizontalCenterPercent: Float, verticalCenterPercent: Float
    ): Bitmap {
        // Centers must lie strictly inside (0, 1). Otherwise require throws
        // IllegalArgumentException.
        require(horizontalCenterPercent > 0 && horizontalCenterPercent < 1)
        require(verticalCenterPercent > 0 && verticalCenterPercent < 1)

        val srcW = src.width
        val srcH = src.height
        // The source is returned as is, never upscaled, when both target sides are at least its
        // own.
        if (w >= srcW && h >= srcH) return src

        val m = Matrix()

        val scaleW = w.toFloat() / srcW.toFloat()
        val scaleH = h.toFloat() / srcH.toFloat()
        // The larger factor makes the scaled image cover both target sides, and the excess is
        // cropped. For example, 1000x500 to 200x200 gives scale 0.4 and a 500x500 source crop.
        val scale = max(scaleW, scaleH)

        m.setScale(scale, scale)

        val cropW = Math.round(w / scale)
        val cropH = Math.round(h / scale)

        val desiredCenterX = (horizontalCenterPercent * srcW).toInt()
        val desiredCenterY = (verticalCenterPercent * srcH).toInt()

        val startX = desiredCenterX - (cropW / 2)
        val startY = desiredCenterY - (cropH / 2)

        // The start is clamped so the crop stays inside the source. For example, center 0.9 of
        // 1000 with cropW 500 gives start 650, clamped to 500.
        return Bitmap.createBitmap(
            src,
            Math.max(Math.min(startX, srcW - cropW), 0),
            Math.max(Math.min(startY, srcH - cropH), 0),
            cropW,
            cropH,
            m,
            true
        )
    }
}
