/*
 * Finds the most prominent face in a bitmap with the Play Services vision face detector. It
 * returns the face centre as fractions of the bitmap's width and height, or null when the detector
 * is not operational or finds no face. A detector is built and released inside each call, so no
 * state is kept between calls.
 */
package com.gallavio.firsthighlight

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import com.gallavio.util.Log
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector

class GallavioFaceDetector(val context: Context) : IFaceDetector {
    companion object {
        val TAG_LOG: String? = GallavioFaceDetector::class.java.simpleName
    }

    /**
     * Attempts to detect a face in the given Bitmap using the Google Play Services API.
     */
    override fun detectProminentFace(bitmap: Bitmap): PointF? {
        Log.info(TAG_LOG) { "Generating smart thumbnail for picture" }
        val detector = FaceDetector.Builder(context)
            .setProminentFaceOnly(true)
            .build()

        // When the detector is not operational, it is still released before returning null, and no
        // detection is attempted.
        if (!detector.isOperational) {
            detector.release()
            return null
        }
        Log.info(TAG_LOG) { "Face detector is operational" }
        val frame = Frame.Builder().setBitmap(bitmap).build()
        val millisBegin = System.currentTimeMillis()
        val faces = detector.detect(frame)
        // The detector is released as soon as detect returns, and before the faces array is read.
        detector.release()
        val millisEnd = System.currentTimeMillis()
        Log.info(TAG_LOG) { "Computed faces in ${millisEnd - millisBegin} milliseconds" }

        // Elvis binds tighter than the comparison, so a null array counts as zero faces. Only
        // index 0 is read because the detector is built for the prominent face only.
        return if (faces?.size() ?: 0 > 0) {
            val face: Face = faces!!.valueAt(0)
            // For example, a face at x=100 that is 200 wide, in a 1000-wide bitmap, gives
            // (100+100)/1000 = 0.2.
            val x = (face.position.x + face.width / 2) / bitmap.width
            val y = (face.position.y + face.height / 2) / bitmap.height
            Log.debug(TAG_LOG) { "Found prominent face at: ($x, $y" }
            PointF(x, y)
        } else {
            null
        }
    }
}
