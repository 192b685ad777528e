/*
 * Stand-in for Zomato's AndroidPhotoFilters (com.github.zomato:androidphotofilters, not served
 * by any registry this project reaches): a small working replacement on android.graphics.
 * SubFilter: one step of a Filter. process may change the given bitmap in place (it is mutable)
 * or return a new one; the tag is free for the implementer.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {

    Bitmap process(Bitmap inputImage);

    Object getTag();

    void setTag(Object tag);
}
