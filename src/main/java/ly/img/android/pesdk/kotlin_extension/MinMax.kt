/*
 * Inline Float, Int, Long and Double overloads of min and max, each forwarding to java.lang.Math.
 */
package ly.img.android.pesdk.kotlin_extension

public inline fun min(a: Float, b: Float): Float = Math.min(a, b)

public inline fun max(a: Float, b: Float): Float = Math.max(a, b)

public inline fun min(a: Int, b: Int): Int = Math.min(a, b)

public inline fun max(a: Int, b: Int): Int = Math.max(a, b)

public inline fun min(a: Long, b: Long): Long = Math.min(a, b)

public inline fun max(a: Long, b: Long): Long = Math.max(a, b)

/**
 * Math returns NaN if either argument is NaN.
 */
public inline fun min(a: Double, b: Double): Double = Math.min(a, b)

public inline fun max(a: Double, b: Double): Double = Math.max(a, b)
