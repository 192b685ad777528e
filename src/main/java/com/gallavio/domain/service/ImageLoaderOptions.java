/*
 * Mutable settings for an ImageLoader whose defaults mean no crop, no fit, fade kept, caching on
 * and no transformation.
 */
package com.gallavio.domain.service;

import android.graphics.Bitmap;

public class ImageLoaderOptions {
    public boolean centerCrop = false;
    public boolean noFade = false;
    public boolean noCache = false;
    public boolean fit = false;
    /**
     * Zero means no placeholder resource is set.
     */
    public int placeholder = 0;
    public ImageTransformation imageTransformation = null;

    public static ImageLoaderOptions noOptions() { return new ImageLoaderOptions(); }

    public interface ImageTransformation {
        Bitmap transform(Bitmap source);
        String key();
    }
}
