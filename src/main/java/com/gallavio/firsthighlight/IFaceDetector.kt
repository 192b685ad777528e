/*
 * Contract for finding a bitmap's prominent face point, or null when none is found.
 */
package com.gallavio.firsthighlight

import android.graphics.Bitmap
import android.graphics.PointF

interface IFaceDetector {
    fun detectProminentFace(bitmap: Bitmap): PointF?
}
