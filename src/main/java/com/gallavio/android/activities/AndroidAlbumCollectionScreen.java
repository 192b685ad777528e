/*
 * Shows one album's items in a mosaic thumbnail grid below a collapsing header with a cover image,
 * name, item/share text and a montage button. onCreate finds the header views, attaches an
 * AlbumCollectionController made by its factory, fills the header and adds a listener on the app
 * bar. onDestroy releases the controller and the MontageController. App-bar movement past a
 * threshold switches between writing the title into the toolbars and fading the cover details out,
 * and back again. The cover thumbnail is loaded on an AsyncTask and set on the UI thread.
 */
package com.gallavio.android.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.gallavio.android.JITTipsController;
import com.gallavio.client.controller.AlbumCollectionController;
import com.gallavio.client.controller.AlbumCollectionControllerFactory;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MontageController;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.AlbumCollectionScreen;
import com.gallavio.client.ui.ThumbnailLoader;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.globalcom.androidsync.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import core.app.ui.ScreenIntents;

import it.sephiroth.android.library.tooltip.Tooltip;

public class AndroidAlbumCollectionScreen extends FilteredThumbnailsScreen
                                          implements AlbumCollectionScreen {

    /**
     * Created in onCreate and destroyed in onDestroy.
     */
    private AlbumCollectionController controller;

    // Header
    private ThumbnailLoader thumbnailProvider;
    /**
     * Bound to this screen in onCreate; the montage button's click calls playMontage, and it is
     * disposed in onDestroy.
     */
    private MontageController labelController;
    /**
     * Holds the last state passed to setCollapsed, true meaning collapsed with the title written
     * to the toolbars; it starts true, so the first non-collapsed update clears the titles.
     */
    private boolean titleVisible = true;
    /**
     * Records whether the details layout was last faded in, so returning to a fully expanded bar
     * fades it in only once.
     */
    private boolean coverShown = false;

    // Views
    private Toolbar             toolbar;
    private ImageView           coverImage;
    private AppBarLayout        appBar;
    private RelativeLayout      detailsLayout; // Layout with date and items/shares in cover.
    private CollapsingToolbarLayout collapsingToolbar;

    // Disposables
    private io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

    private long getAlbumCoverId() {
        // Reads the cover item id from the launching intent; Bundle.getLong gives 0 when the key
        // is absent.
        Bundle bundle = getIntent().getExtras();
        return bundle.getLong("EXTRA_ALBUM_COVER_ID");
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID;
    }
    private void loadCoverImage() {
        // The thumbnail is loaded at getThumbnailSize in doInBackground and set on the cover view
        // in onPostExecute on the UI thread.
        AsyncTask<Void,Void,Drawable> task = new AsyncTask<Void,Void,Drawable>() {
            @Override
            protected Drawable doInBackground(Void... param) {
                Bitmap bitmap  = thumbnailProvider.loadThumbnail(getAlbumCoverId(), getThumbnailSize());
                BitmapDrawable dr = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
                return dr;
            }
            @Override
            protected void onPostExecute(Drawable result) {
                if (result != null) {
                    coverImage.setImageDrawable(result);
                }

            }
        };
        task.execute();
    }

    private void setupAppBarListener() {
        appBar.a((AppBarLayout.e_2) (appBarLayout, i) -> {
            // The threshold is the bar's total scroll range minus the toolbar height. For example,
            // with a range of 600 and a toolbar of 150, the cut is -450: i of -200 counts as not
            // collapsed and i of -500 as collapsed. i of exactly 0 with the cover hidden also
            // fades the details back in.
            if (i > -(appBarLayout.getTotalScrollRange() - toolbar.getHeight())) {
                setCollapsed(false);
                if (i==0 && !coverShown) {
                    animateCover(true);
                }
            } else {
                setCollapsed(true);
            }
        });
    }

    private void updateToolbarTitle() {
        // Does nothing when the toolbar view was not found.
        if (toolbar != null) toolbar.setTitle(getScreenTitle());
    }

    /**
     * Fades the details layout over 600 ms either way, and setFillAfter keeps the final alpha.
     * coverShown changes when the animation starts, not when it ends.
     */
    private void animateCover(boolean show) {
        AlphaAnimation animation;
        if (show) {
            animation = new AlphaAnimation(0.0f, 1.0f);
        }
        else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        coverShown = show;
        animation.setDuration(600);
        animation.setFillAfter(true);
        detailsLayout.startAnimation(animation);
    }

    private void setCollapsed(boolean collapsed) {
        // Acts only on a change of state, so repeated callbacks in the same range do no work.
        // Collapsing writes the screen title to the toolbar, copies it to the collapsing toolbar
        // and fades the details out. Expanding clears the toolbar and puts a single space in the
        // collapsing toolbar.
        if (collapsed != titleVisible) {
            if (collapsed) {
                updateToolbarTitle();
                animateCover(false);
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
            else {
                toolbar.setTitle("");
                collapsingToolbar.setTitle(" ");
            }
            titleVisible = collapsed;
        }
    }

    @Override
    public void refreshItemCount() {
        // The label is looked up on the calling thread and only the text update is posted to the
        // UI thread, so callers need not be on it.
        Labels labels = new Labels();
        Label label = labels.getLabel(getLabelId());

        runOnUiThread(() -> {
            TextView itemsTextView = (TextView) findViewById(R.id.cover_txt_items_share);

            String item = label.getLabelItemsAndState(Controller.getInstance().getLocalization());
            itemsTextView.setText(item);
        });
    }

    @Override
    protected ThumbnailsGridView.LayoutType getLayoutType() {
        // The inherited thumbnail grid uses the mosaic arrangement on this screen.
        return ThumbnailsGridView.LayoutType.Mosaic;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Must run before refreshHeader, whose loadCoverImage uses the thumbnailProvider set in
        // initServices.
        initServices();

        // Refs to header components
        toolbar            = (Toolbar) findViewById(R.id.toolbar);
        coverImage         = (ImageView) findViewById(R.id.cover_img_holder);
        appBar             = (AppBarLayout) findViewById(R.id.appbar);
        detailsLayout      = (RelativeLayout) findViewById(R.id.cover_album_details);
        collapsingToolbar  = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // Controller init
        controller = AlbumCollectionControllerFactory.create();
        controller.attachScreen(this);

        refreshHeader();
        setupAppBarListener();

        // Init label controller
        labelController = new MontageController(this);
        collapsingToolbar
                .findViewById(R.id.cover_items_play_montage)
                .setOnClickListener(v -> playMontage());
    }

    @Override
    public void onDestroy() {
        // Destroys the controller attached in onCreate; the MontageController is disposed last.
        super.onDestroy();

        controller.destroy();

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        labelController.dispose();
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // The toolbar is hidden while an action mode is active and shown again when it ends;
        // INVISIBLE keeps its space in the layout.
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initServices() {
        // The superclass services are set up first, then the thumbnail loader is taken from
        // ScreenIntents.
        super.initServices();
        // Init services
        thumbnailProvider = ScreenIntents.getThumbnailLoader();
    }

    protected void refreshHeader() {
        // Fetches the label on the calling thread. On the UI thread it then sets the album name
        // and the item/share text, and sets the collapsing toolbar title only while titleVisible
        // is true. The cover image load also starts from there.
        Labels labels = new Labels();
        Label label = labels.getLabel(getLabelId());
        runOnUiThread(() -> {

            TextView titleTextView = (TextView) findViewById(R.id.cover_txt_album_name);
            TextView itemsTextView = (TextView) findViewById(R.id.cover_txt_items_share);

            titleTextView.setText(getScreenTitle());
            itemsTextView.setText(label.getLabelItemsAndState(Controller.getInstance().getLocalization()));

            if (titleVisible) collapsingToolbar.setTitle(getScreenTitle());

            // Visual effects for title
            loadCoverImage();
        });
    }

    @Override
    public void setMontageVisible(boolean visible) {
        // The visibility change is posted to the button's queue so it runs on the UI thread
        // whatever thread calls; hiding uses GONE so the button takes no space.
        if (visible) {
            final View montageButton = collapsingToolbar
                    .findViewById(R.id.cover_items_play_montage);
            montageButton.post(() -> montageButton.setVisibility(View.VISIBLE));
        } else {
            final View montageButton = collapsingToolbar
                    .findViewById(R.id.cover_items_play_montage);
            montageButton.post(() -> montageButton.setVisibility(View.GONE));
        }
    }

    @Override
    public void showMontageTip(boolean visible) {
        // A true argument builds a localized tip anchored to the montage button. This happens only
        // if the button exists and is visible at the moment of the call. The same id, 998, is used
        // in both branches.
        if (!visible) {
            Tooltip.a(this, 998);
            return;
        }
        String msg = Controller.getInstance().getLocalization().getString("try_montages_popup_message");
        // add tooltip
        final View montageButton = collapsingToolbar
                .findViewById(R.id.cover_items_play_montage);
        if (montageButton != null && montageButton.getVisibility() == View.VISIBLE) {
            Tooltip.b builder = JITTipsController.buildTooltip(
                    montageButton,
                    msg,
                    998);
            builder.a();
            Tooltip.a(this, builder).a();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The same layout resource that AndroidAlbumView uses.
        return R.layout.actalbumsourcefilteredview;
    }
}
