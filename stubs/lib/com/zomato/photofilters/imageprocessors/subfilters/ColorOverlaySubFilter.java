/*
 * Stand-in for Zomato's AndroidPhotoFilters (com.github.zomato:androidphotofilters, not served
 * by any registry this project reaches): a small working replacement on android.graphics.
 * ColorOverlaySubFilter: lays a colour over every pixel. The colour is given as red, green and
 * blue fractions (0 to 1) and the depth (0 to 255) says how strong it is: each channel gets
 * depth * fraction added, clamped to 255. Alpha is kept. The bitmap, which must be mutable, is
 * changed in place.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {

    private final int depth;
    private final float red;
    private final float green;
    private final float blue;
    private Object tag = "";

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int addRed = Math.round(depth * red);
        int addGreen = Math.round(depth * green);
        int addBlue = Math.round(depth * blue);

        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p),
                    clamp(Color.red(p) + addRed),
                    clamp(Color.green(p) + addGreen),
                    clamp(Color.blue(p) + addBlue));
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
