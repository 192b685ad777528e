/*
 * Loads a remote image and sets it as the action bar's background, tiled horizontally. decorate
 * builds the image address from the configured sync server address plus a path from string
 * resources. It creates an OkHttp-backed Picasso instance off the main thread, then on the main
 * thread asks Picasso to load the image, scaled to the action bar height, into a Target held in a
 * field. getActionBarHeight supplies that height from the laid-out bar or, before layout, from the
 * theme's actionBarSize.
 */
package com.gallavio.android.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.StringUtil;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActionBarBackgroundDecorator {
    private static final String TAG_LOG = "ActionBarBackgroundDecorator";
    private final ActionBar actionBar;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local Target could be
     * collected before the bitmap arrives, and the background would then never be set.
     */
    private Target target;

    public ActionBarBackgroundDecorator(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @SuppressLint("CheckResult")
    public void decorate() {
        // Without an action bar there is nothing to decorate, so no request is made.
        if (actionBar == null) {
            return;
        }

        String imageUrl = StringUtil.extractAddressFromUrl(Controller.getInstance()
                .getConfiguration()
                .getSyncUrl()) +
                actionBar.getThemedContext().getString(R.string.toolbar_image_url);

        Log.debug(TAG_LOG, () -> "image url is: " + imageUrl);

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.debug(TAG_LOG, () -> "bitmap loaded");

                // Repeating only along X lets a narrow image fill the full width, while the resize
                // below has already made its height match the bar.
                BitmapDrawable drawable = new BitmapDrawable(actionBar.getThemedContext().getResources(),
                        bitmap);
                drawable.setTileModeX(Shader.TileMode.REPEAT);
                actionBar.setBackgroundDrawable(drawable);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.debug(TAG_LOG, () -> "unable to load bitmap");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.debug(TAG_LOG, () -> "prepare loading bitmap");
            }
        };

        Context context = actionBar.getThemedContext();
        // The downloader and the Picasso instance are built on the IO scheduler, and the load
        // starts on the main thread. resize(Integer.MAX_VALUE, height) with centerInside fits the
        // image to the bar height and leaves the width unbounded: a 400x100 image and a 168 px bar
        // give 672x168. Errors in the chain are only logged.
        Single.fromCallable(() -> new OkHttp3Downloader(context))
                .subscribeOn(Schedulers.io())
                .map(downloader -> new Picasso.Builder(context)
                        .downloader(downloader)
                        .build())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(picasso -> picasso.load(imageUrl)
                        .resize(Integer.MAX_VALUE, getActionBarHeight())
                        .centerInside()
                        .into(target))
                .subscribe(RXUtils.doNothing(), RXUtils.LOG_ERROR);
    }

    private int getActionBarHeight() {
        if (actionBar == null) {
            return 0;
        }

        // getHeight is 0 until the bar has been laid out, so any non-zero value is taken as the
        // real measured height.
        int actionBarHeight = actionBar.getHeight();
        if (actionBarHeight != 0) {
            return actionBarHeight;
        }

        final TypedValue tv = new TypedValue();
        // Falls back to the theme's actionBarSize converted to pixels, so 56dp on a density-3
        // screen gives 168 px. If the attribute does not resolve, 0 is returned.
        if (actionBar.getThemedContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, actionBar.getThemedContext().getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
}
