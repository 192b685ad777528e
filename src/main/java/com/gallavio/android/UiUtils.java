/*
 * Static helpers for Android UI code: a shared optional color filter for drawables, HSV darkening,
 * dp-to-pixel conversion, a user-agent tweak and boxing of id arrays.
 */
package com.gallavio.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Vector;

public class UiUtils {
    /**
     * Shared by all callers; while it is null, applyColorFilter and clearColorFilter leave
     * drawables untouched.
     */
    public static LightingColorFilter colorFilter;

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void applyColorFilter(Drawable drawable) {
        if (drawable != null && colorFilter != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    public static void clearColorFilter(Drawable drawable) {
        if (drawable != null && colorFilter != null) {
            drawable.clearColorFilter();
        }
    }

    public static int darken(int baseColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // Scales only brightness to 80%, keeping hue and saturation. HSVToColor without an alpha
        // argument returns an opaque color, so the input alpha is dropped.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPx(dp, context.getResources());
    }

    public static int dpToPx(int dp, Resources r) {
        float density = r.getDisplayMetrics().density;
        // Truncates toward zero: 10 dp at density 2.625 gives 26 px.
        return (int) (dp * density);
    }

    /*
    Returns a modified user agent by adding Mobile to it
     */
    public static String addMobileToUserAgent(String originalUserAgent) {
        String CHROME = "Chrome";
        String VERSION = "Version";
        int index;
        if (originalUserAgent.contains(CHROME)) {
            // Finds the first space at least one character past the token, which ends its version
            // part, and inserts " Mobile" there unless Mobile already follows. For example,
            // "Chrome/X Safari/Y" becomes "Chrome/X Mobile Safari/Y". If no space follows, the
            // string is returned unchanged.
            index = originalUserAgent.indexOf(" ", originalUserAgent.indexOf(CHROME) + CHROME.length() + 1);
        } else if (originalUserAgent.contains(VERSION)) {
            index = originalUserAgent.indexOf(" ", originalUserAgent.indexOf(VERSION) + VERSION.length() + 1);
        } else {
            index = -1;
        }
        if (index != -1 && !originalUserAgent.substring(index).contains("Mobile")) {
            return originalUserAgent.substring(0, index) + " Mobile" + originalUserAgent.substring(index);
        } else {
            return originalUserAgent;
        }
    }

    public static Vector<Long> toLongList(long[] ids) {
        Vector<Long> result = new Vector<Long>(ids.length);
        for (long id : ids) {
            result.add(id);
        }
        return result;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
