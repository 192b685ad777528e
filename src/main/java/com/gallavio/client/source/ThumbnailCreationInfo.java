package com.gallavio.client.source;

/**
 * Where a thumbnail is to be written, and the aspect ratio (width over height) of the thumbnail
 * actually written. The ratio is stored in the "thumbnail_aspect_ratio" column as a long, the
 * ratio times {@link #DB_FACTOR}; thumbnails are laid out with the ratio kept between
 * 1/{@link #MAX_ASPECT_RATIO} and {@link #MAX_ASPECT_RATIO}.
 */
public class ThumbnailCreationInfo {

    /** The db value is the plain ratio times this factor: 1.5 is stored as 1500. */
    public static final int DB_FACTOR = 1000;

    /** Widest ratio a thumbnail is shown with (2:1); the tallest is its inverse (1:2). */
    public static final float MAX_ASPECT_RATIO = 2.0f;

    private static final float DEFAULT_ASPECT_RATIO = 1.0f;

    private final String filePath;
    private int width;
    private int height;

    public ThumbnailCreationInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Records the size of the thumbnail written.
     */
    public void setAspectRatioInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The plain ratio of the thumbnail written, 0 when its size is unknown.
     */
    public float getAspectRatio() {
        return computeAspectRatio(width, height);
    }

    /**
     * The ratio of the thumbnail written, as the "thumbnail_aspect_ratio" column stores it.
     */
    public long getDbAspectRatio() {
        return plainAspectRatioToDb(getAspectRatio());
    }

    public static float getDefaultAspectRatio() {
        return DEFAULT_ASPECT_RATIO;
    }

    /**
     * Width over height; 0 when either is not positive.
     */
    public static float computeAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return (float) width / (float) height;
    }

    /**
     * Width over height, kept between 1/MAX_ASPECT_RATIO and MAX_ASPECT_RATIO; the default ratio
     * when either is not positive.
     */
    public static float computeAspectRatioWithinThreshold(int width, int height) {
        float ratio = computeAspectRatio(width, height);
        if (ratio == 0) {
            return DEFAULT_ASPECT_RATIO;
        }
        return normalize(ratio);
    }

    public static long plainAspectRatioToDb(float aspectRatio) {
        return Math.round((double) aspectRatio * DB_FACTOR);
    }

    /**
     * The stored ratio as a plain one, kept within the thresholds; 0 when nothing is stored
     * (a value of 0 or less).
     */
    public static double dbAspectRatioToPlainNormalized(long dbAspectRatio) {
        if (dbAspectRatio <= 0) {
            return 0;
        }
        return normalize((double) dbAspectRatio / DB_FACTOR);
    }

    private static float normalize(float ratio) {
        return (float) normalize((double) ratio);
    }

    private static double normalize(double ratio) {
        if (ratio > MAX_ASPECT_RATIO) {
            return MAX_ASPECT_RATIO;
        }
        if (ratio < 1.0 / MAX_ASPECT_RATIO) {
            return 1.0 / MAX_ASPECT_RATIO;
        }
        return ratio;
    }
}
