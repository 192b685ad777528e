/*
 * Abstracts image loading: network URLs or content Uris go straight into an ImageView, or a
 * network image arrives as a Maybe Bitmap.
 */
package com.gallavio.domain.service;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import io.reactivex.Maybe;

public interface ImageLoader {

    void loadFromNetworkIntoImageView(String url, ImageView imageView, ImageLoaderOptions options);

    void loadFromUriIntoImageView(Uri uri, ImageView imageView, ImageLoaderOptions options);

    Maybe<Bitmap> loadBitmapFromNetwork(String url, ImageLoaderOptions options);
}
