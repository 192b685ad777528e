package com.gallavio.android;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Color filters that tint icons with the application's colors.
 */
public class ColorFilters {

    private static ColorFilters instance;

    private final ColorFilter accentColorFilter;

    private ColorFilters(Context context) {
        accentColorFilter = createFilter(resolveAccentColor(context));
    }

    public static synchronized ColorFilters getInstance(Context context) {
        if (instance == null) {
            instance = new ColorFilters(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Tints with the accent color of the application's theme.
     */
    public ColorFilter getAccentColorFilter() {
        return accentColorFilter;
    }

    /**
     * Tints the drawable itself (drawables from the same resource share their state) and returns
     * it.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(createFilter(color));
        }
        return drawable;
    }

    /**
     * Tints the drawables of the given resource ids.
     */
    public static void tintIds(Context context, int color, int... drawableIds) {
        for (int id : drawableIds) {
            tintDrawable(context.getResources().getDrawable(id), color);
        }
    }

    /**
     * Tints the icons of every item of the menu.
     */
    public static void tintMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            tintDrawable(item.getIcon(), color);
        }
    }

    private static ColorFilter createFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private static int resolveAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }
}
