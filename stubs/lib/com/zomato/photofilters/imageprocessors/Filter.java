/*
 * Stand-in for Zomato's AndroidPhotoFilters (com.github.zomato:androidphotofilters, not served
 * by any registry this project reaches): a small working replacement on android.graphics.
 * Filter: an ordered list of SubFilters; processFilter runs them one after the other, each on the
 * bitmap the previous one returned.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Applies the sub-filters in the order they were added. A mutable bitmap is worked on in
     * place; an immutable one is first copied into a mutable ARGB_8888 bitmap.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap image = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter subFilter : subFilters) {
            image = subFilter.process(image);
        }
        return image;
    }
}
