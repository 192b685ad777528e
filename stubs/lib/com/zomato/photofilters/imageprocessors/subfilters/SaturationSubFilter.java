/*
 * Stand-in for Zomato's AndroidPhotoFilters (com.github.zomato:androidphotofilters, not served
 * by any registry this project reaches): a small working replacement on android.graphics.
 * SaturationSubFilter: changes the saturation of every pixel through an android.graphics
 * ColorMatrix set with setSaturation(level): 0 gives grey, 1 leaves the colours, above 1
 * strengthens them. Alpha is kept. The bitmap, which must be mutable, is changed in place.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {

    private final float level;
    private Object tag = "";

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(level);
        // 4x5 row-major: each output channel is a weighted sum of R, G, B, A plus an offset.
        float[] m = colorMatrix.getArray();

        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p);
            int g = Color.green(p);
            int b = Color.blue(p);
            int a = Color.alpha(p);
            pixels[i] = Color.argb(a,
                    clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]),
                    clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]),
                    clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]));
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int clamp(float value) {
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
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
