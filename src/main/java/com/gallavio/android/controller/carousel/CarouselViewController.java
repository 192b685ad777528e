/*
 * Supplies the welcome-screen carousel settings and each slide's content by looking up app
 * resources by name at runtime. The theme flag and the slide count are fixed resource values. Each
 * slide field comes from a resource whose name ends in "_" plus the position. A missing resource
 * yields a null field, and the pager adapter skips that view.
 */
package com.gallavio.android.controller.carousel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gallavio.androidsync.R;

public class CarouselViewController {
    private final Context context;

    /**
     * Plain holder for one slide; any field is null when its resource does not exist.
     */
    public static class Slide {
        // CHECKSTYLE:OFF
        public Drawable background;
        public Drawable partialBackground;
        public String title;
        public Drawable image;
        public String message;
        // CHECKSTYLE:ON
    }

    public CarouselViewController(Context context) {
        this.context = context;
    }

    public boolean isDarkTheme() {
        return this.context.getResources().getBoolean(R.bool.welcome_screen_style_dark);
    }

    public int getPages() {
        return this.context.getResources().getInteger(R.integer.welcome_screen_number_of_slides);
    }

    // Reads the slide content from resources whose names end with the slide position
    public Slide getSlide(int position) {
        Slide slide = new Slide();

        // For position 2 this looks up the string "welcome_screen_slide_title_2". Each field is
        // resolved independently, so a slide can define any subset of them.
        slide.title = getString(composeWithPosition("welcome_screen_slide_title", position));
        slide.background = getDrawable(composeWithPosition("welcome_screen_slide_background", position));
        slide.message = getString(composeWithPosition("welcome_screen_slide_message", position));
        slide.image = getDrawable(composeWithPosition("welcome_screen_slide_image", position));
        slide.partialBackground = getDrawable(composeWithPosition("welcome_screen_slide_partial_background", position));

        return slide;
    }

    public boolean isPartialBackgroundEnabled() {
        // Only slide 0 is checked, so the result reflects whether the first slide has a partial
        // background.
        return getDrawable(composeWithPosition("welcome_screen_slide_partial_background", 0)) != null;
    }

    private String getString(String key) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package; that case is mapped to null here.
        int id = this.context.getResources().getIdentifier(key, "string", this.context.getPackageName());

        return id != 0 ? this.context.getResources().getString(id) : null;
    }

    private Drawable getDrawable(String key) {
        int id = this.context.getResources().getIdentifier(key, "drawable", this.context.getPackageName());

        return id != 0 ? this.context.getResources().getDrawable(id) : null;
    }

    private String composeWithPosition(String key, int position) {
        // For example, ("welcome_screen_slide_image", 0) becomes "welcome_screen_slide_image_0".
        return key + "_" + position;
    }
}
