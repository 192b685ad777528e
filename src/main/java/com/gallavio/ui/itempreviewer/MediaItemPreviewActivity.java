/*
 * Opens with an intent that carries a serializable Config holding the item's guid as text, its
 * etag and its name. onCreate reads the Config back and uses the name as the title. It then loads
 * the big-thumbnail URL, built from the guid and etag, into an ImageView that fills the screen and
 * is scaled to fit.
 */
package com.gallavio.ui.itempreviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.gallavio.android.activities.BaseScreenActivity;
import com.gallavio.client.controller.Controller;
import com.gallavio.domain.service.ImageLoaderOptions;
import com.gallavio.media.model.Item;
import com.gallavio.ui.CompositionRoot;

import java.io.Serializable;

/**
 * Shows one item of the cloud full screen, from its big thumbnail (the cover of an opened blog
 * post).
 */
public class MediaItemPreviewActivity extends BaseScreenActivity {

    /**
     * The key under which getIntent stores the Config and from which onCreate reads it.
     */
    private static final String EXTRA_CONFIG = "MediaItemPreviewActivity.CONFIG";

    public static class Config implements Serializable {
        private final String guid;
        private final String etag;
        private final String name;

        private Config(String guid, String etag, String name) {
            this.guid = guid;
            this.etag = etag;
            this.name = name;
        }

        public static Config createForItem(Item item) {
            // The guid is kept as a string because the URL provider takes it as text.
            return new Config(String.valueOf(item.getGuid()), item.getEtag(), item.getName());
        }
    }

    public static Intent getIntent(Context context, Config config) {
        return new Intent(context, MediaItemPreviewActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity expects to be started through getIntent(Context, Config); the following
        // lines dereference config.
        Config config = (Config) getIntent().getSerializableExtra(EXTRA_CONFIG);
        ImageView image = new ImageView(this);
        setContentView(image);
        setTitle(config.name);
        ImageLoaderOptions options = new ImageLoaderOptions();
        options.fit = true;
        CompositionRoot.getImageLoader(getApplicationContext()).loadFromNetworkIntoImageView(
                CompositionRoot.getImageUrlProvider().getUrlForBigThumbnail(config.guid, config.etag == null ? "" : config.etag),
                image, options);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
