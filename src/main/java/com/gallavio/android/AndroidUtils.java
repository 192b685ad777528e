package com.gallavio.android;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small Android helpers.
 */
public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * The directory private to the application where its data (database, logs, temporary files)
     * is kept.
     */
    public static String getPrivateDataDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Converts density-independent pixels to pixels on this device's screen.
     */
    public static float dipToPx(float dip, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
