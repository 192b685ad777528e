/*
 * Implements ImageLoader on Picasso, with downloads going through the OkHttp client supplied by
 * the given HttpClientProvider. One process-wide instance is built lazily by create, and later
 * calls return it and ignore their arguments. Every load starts from picasso.load and is then
 * shaped by applyOptions. Uri loads also read EXIF rotation through the content resolver and,
 * without a placeholder option, keep the view's current drawable on screen. loadBitmapFromNetwork
 * runs Picasso's blocking get on the io scheduler.
 */
package com.gallavio.domain.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.gallavio.sapi.network.HttpClientProvider;
import com.gallavio.util.Log;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;

public class PicassoImageLoader implements ImageLoader {

    private final static String TAG_LOG = PicassoImageLoader.class.getSimpleName();

    /**
     * Volatile so that a thread passing the unlocked check in create sees a fully built instance.
     */
    private static volatile PicassoImageLoader instance = null;

    public static PicassoImageLoader create(Context context,
                                            HttpClientProvider httpClientProvider) {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (PicassoImageLoader.class) {
                if (instance == null) {
                    instance = new PicassoImageLoader(context, httpClientProvider);
                }
            }
        }
        return instance;
    }

    /**
     * Holds whatever context the first create call passed, stored as given.
     */
    private final Context applicationContext;
    private final HttpClientProvider httpClientProvider;

    /**
     * Built once in the constructor and read by every load method.
     */
    private Picasso picasso;

    private PicassoImageLoader(Context applicationContext,
                               HttpClientProvider httpClientProvider) {
        this.applicationContext = applicationContext;
        this.httpClientProvider = httpClientProvider;
        createPicassoInstance();
    }

    @Override
    public void loadFromNetworkIntoImageView(String url, ImageView imageView, ImageLoaderOptions options) {

        RequestCreator requestCreator = applyOptions(picasso.load(url), options);

        requestCreator
                .into(imageView);
    }

    @Override
    public void loadFromUriIntoImageView(
            Uri uri,
            ImageView imageView,
            ImageLoaderOptions options) {

        RequestCreator requestCreator = applyOptions(picasso.load(uri), options);

        try {
            // The stream is opened only to read EXIF orientation; if opening or parsing fails, the
            // error is logged and the image loads without rotation.
            InputStream inputStream = applicationContext.getContentResolver()
                    .openInputStream(uri);
            if (inputStream != null) {
                try {
                    // For example, an EXIF orientation of rotate-90 gives getRotationDegrees 90,
                    // so Picasso rotates the decoded image by 90 degrees.
                    requestCreator = requestCreator
                            .rotate(new ExifInterface(inputStream).getRotationDegrees());
                } finally {
                    inputStream.close();
                }
            }
        } catch (Throwable e) {
            Log.error(TAG_LOG, () -> "Failed to read image rotation", e);
        }

        // Unless the options set a placeholder, the view's current drawable stays visible until the
        // new image arrives.
        if (options == null || options.placeholder == 0) {
            requestCreator = requestCreator.placeholder(imageView.getDrawable());
        }
        requestCreator
                .into(imageView);
    }

    @Override
    public Maybe<Bitmap> loadBitmapFromNetwork(String url, ImageLoaderOptions options) {
        // A failed load returns null from the helper, so the Maybe completes empty instead of
        // signalling an error; subscribers get neither a value nor an exception.
        return Maybe.<Bitmap>create(e -> {
                    Bitmap bitmap = internalLoadBitmapFromNetwork(url, options);
                    if (bitmap == null) {
                        e.onComplete();
                    } else {
                        e.onSuccess(bitmap);
                    }
        }).subscribeOn(Schedulers.io());
    }

    @Nullable
    private Bitmap internalLoadBitmapFromNetwork(String url, ImageLoaderOptions options) {
        RequestCreator requestCreator = applyOptions(picasso.load(url), options);

            try {
                // Picasso's get blocks and refuses to run on the main thread, which is why
                // loadBitmapFromNetwork subscribes on the io scheduler.
                return requestCreator.get();
            } catch (IOException error) {
                Log.error(TAG_LOG, () -> "Error loading the image from network", error);
                return null;
            }
    }

    private void createPicassoInstance() {

        // The downloader wraps the provider's OkHttp client, so that client's configuration also
        // applies to image requests.
        picasso = new Picasso.Builder(applicationContext)
                .downloader(new OkHttp3Downloader(httpClientProvider.getHttpClient()))
                .build();
    }

    /**
     * Adapts the option's transformation to Picasso's interface; key feeds Picasso's cache key, so
     * different transformations need different keys.
     */
    private Transformation convertTransformation(ImageLoaderOptions.ImageTransformation imageTransformation) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                return imageTransformation.transform(bitmap);
            }

            @Override
            public String key() {
                return imageTransformation.key();
            }
        };
    }

    /**
     * Null options leave the request unchanged; otherwise each set flag adds its Picasso call, and
     * noCache turns off both memory and network caching.
     */
    private RequestCreator applyOptions(RequestCreator requestCreator, ImageLoaderOptions options) {

        if (options == null) {
            return requestCreator;
        }

        if (options.centerCrop) {
            requestCreator = requestCreator.centerCrop();
        }

        if (options.noFade) {
            requestCreator = requestCreator.noFade();
        }

        if (options.fit) {
            requestCreator = requestCreator.fit();
        }

        // Zero means unset; loadFromUriIntoImageView uses the same test to decide whether to fall
        // back to the view's current drawable.
        if (options.placeholder != 0) {
            requestCreator = requestCreator.placeholder(options.placeholder);
        }

        if (options.imageTransformation != null) {
            requestCreator = requestCreator.transform(convertTransformation(options.imageTransformation));
        }

        if (options.noCache) {
            requestCreator = requestCreator
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE);
        }

        return requestCreator;
    }
}
