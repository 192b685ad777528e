/*
 * Shows an editable album as a label view under a collapsing header with a cover thumbnail, name,
 * date, item/share text and a montage button. loadAlbum loads the label and builds its
 * item-and-share string on an io thread, then refreshes the header on the main thread. loadCover
 * resolves the cover item through the source plugin's metadata and decodes its thumbnail
 * asynchronously. App-bar offsets drive applyTitleState, which keeps titleShown in step with the
 * toolbar titles and the fading cover details. All Rx subscriptions made here go into one
 * CompositeDisposable, which onDestroy disposes together with the MontageController.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.gallavio.android.JITTipsController;
import com.gallavio.client.controller.AlbumViewPresenter;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelItemsProvider;
import com.gallavio.client.controller.LabelViewPresenter;
import com.gallavio.client.controller.MontageController;
import com.gallavio.client.controller.MontageView;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.client.ui.AlbumView;
import com.gallavio.util.BitmapUtils;
import com.gallavio.util.Size;
import com.gallavio.util.RXUtils;
import com.gallavio.androidsync.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import core.app.labels.LabelItemsProviders;

import io.reactivex.Observable;

import it.sephiroth.android.library.tooltip.Tooltip;

public class AndroidAlbumView extends AndroidEditableLabelView
                              implements AlbumView,
                                         MontageView {
    /* Title and cover section */
    private long coverId = 0;
    private Toolbar toolbar;
    private ImageView imageView;
    private AppBarLayout appBar;
    private RelativeLayout detailsLayout; // Layout with date and items/shares in cover.
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * True while the album name is written to the toolbars; only applyTitleState changes it.
     */
    private boolean titleShown = true;
    /**
     * Records whether the details layout was last faded in, so a fully expanded bar fades it in
     * only once per collapse.
     */
    private boolean coverShown = false;
    private MontageController labelController;
    /**
     * The same id is passed when the montage tip is built and when it is removed, so
     * showMontageTip(false) finds the tooltip that showTooltip made.
     */
    private int tooltipId = 112;

    // Disposables
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    protected LabelViewPresenter createPresenter() {
        // getPresenter casts the superclass createPresenter result to AlbumViewPresenter, the type
        // that presenterBase returns.
        return getPresenter();
    }

    protected AlbumViewPresenter getPresenter() {
        return (AlbumViewPresenter)super.createPresenter();
    }

    @Override
    protected AlbumViewPresenter presenterBase() {
        getActivity();
        // Builds the album presenter from the inherited controller, sourcePlugin and labelId, plus
        // an items provider created for this view.
        LabelItemsProvider source = LabelItemsProviders.create(this);
        return new AlbumViewPresenter(controller, this, sourcePlugin, labelId, source);
    }

    public void showThumbnail(ThumbnailsProvider.ThumbnailInfo info) {
        // Takes the thumbnail path, or the item's own path when there is no thumbnail. The path is
        // decoded with BitmapUtils and wrapped in a drawable on an io thread. The drawable is set
        // on the cover image on the main thread, and errors go to RXUtils.LOG_ERROR.
        disposables.add(Observable.fromCallable(() -> {
                    String path = info.thumbnailPath;
                    if (path == null) path = info.itemPath;
                    return path;
                })
                .map(path -> {
                    return BitmapUtils.INSTANCE.decodeBitmap(path, 2.0f);
                })
                .map(bitmap -> {
                    return new BitmapDrawable(bitmap);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(imageView::setImageDrawable, RXUtils.LOG_ERROR));
    }

    private void loadCover() {
        // coverId is updated before the metadata lookup. If no row is found, the method returns
        // and that cover is not tried again until the label's cover id changes. Each ThumbnailInfo
        // the provider emits is passed to showThumbnail.
        if (label != null && coverId != label.getCoverId()) {
            coverId = label.getCoverId();
            Tuple file = MediaMetadataUtils.getItemFromGuid(
                    coverId,
                    sourcePlugin.getMetadataTable());
            if (file == null) return;
            final ThumbnailsProvider tnProvider = new ThumbnailsProvider(sourcePlugin,
                    Controller.getInstance());
            disposables.add(tnProvider.getThumbnailsAsync(
                    file,
                    sourcePlugin,
                    new Size(imageView.getWidth(), imageView.getHeight())
                    ).subscribe(
                            this::showThumbnail,
                            RXUtils.LOG_ERROR));
        }
    }

    private void bindHeader() {
        // Text
        TextView tvName = findViewById(R.id.cover_txt_album_name);
        tvName.setText(getTitleText());
        TextView tvDate = findViewById(R.id.cover_txt_album_date);
        tvDate.setText(getDateText());
        TextView tvItems = findViewById(R.id.cover_txt_items_share);
        tvItems.setText(getItemsText());
    }

    private void setupAppBarListener() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and goes negative as it
                // collapses. The cut here subtracts twice the toolbar height: with a range of 600
                // and a toolbar of 150 it is -300, so -200 counts as expanded and -350 as
                // collapsed.
                if (verticalOffset > -(appBarLayout.getTotalScrollRange() - (toolbar.getHeight() * 2))) {
                    setCollapsed(false);
                    if (verticalOffset==0 && !coverShown) {
                        animateCover(true);
                    }
                } else {
                    setCollapsed(true);
                }
            }
        });
    }

    private void refreshHeader() {
        bindHeader();
        // Forced with the current titleShown so the toolbar titles pick up the newly loaded name
        // even though the state itself did not change.
        applyTitleState(titleShown, true);
        loadCover();
    }

    @Override
    public void loadAlbum() {
        // loadLabel and buildLabelItems run on an io thread, and refreshHeader runs on the main
        // thread after observeOn. Because andThen skips the later steps when an earlier one fails,
        // the header is refreshed only if both steps completed.
        disposables.add(loadLabel()
                .andThen(buildLabelItems())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(
                        io.reactivex.Completable.fromRunnable((Runnable) () -> refreshHeader())
                ).subscribe(RXUtils.EMPTY_ACTION, RXUtils.LOG_ERROR)); // Show errors
    }

    private io.reactivex.Completable loadLabel() {
        return io.reactivex.Completable.fromRunnable((Runnable)() -> {
            // Stores the result in the inherited label field, which loadCover and the text helpers
            // read; buildLabelItems and those helpers all handle a null label.
            label = Controller.getInstance().getLabels().getLabel(labelId.longValue());
        });
    }

    private io.reactivex.Completable buildLabelItems() {
        return io.reactivex.Completable.fromRunnable((Runnable)() -> {
            // Returns without work when no label was found.
            if (label == null) return;
            label.buildLabelItemAndShareString(sourcePlugin);
        });
    }

    /**
     * Fades the details layout over 600 ms, and setFillAfter keeps the final alpha. coverShown is
     * updated when the animation starts.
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
        // Offsets never force an update, so applyTitleState does work only when the state changes.
        applyTitleState(collapsed, false);
    }

    private String getDateText() {
        if (label == null) return "";
        return label.getDateRepresentation();
    }

    private String getItemsText() {
        if (label == null) return "";
        return label.getLabelItemsAndState(Controller.getInstance().getLocalization());
    }

    private String getTitleText() {
        if (label == null) return "";
        return label.getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.actalbumsourcefilteredview;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // loadAlbum only starts background work. The loadCover call below therefore sees whatever
        // label the superclass left, and refreshHeader calls loadCover again once the album has
        // loaded.
        super.onCreate(icicle);

        // Refs to header components
        toolbar            = (Toolbar) findViewById(R.id.toolbar);
        imageView         = (ImageView) findViewById(R.id.cover_img_holder);
        appBar             = (AppBarLayout) findViewById(R.id.appbar);
        detailsLayout      = (RelativeLayout) findViewById(R.id.cover_album_details);
        collapsingToolbar  = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        labelController = new MontageController(this);

        loadAlbum();
        setupAppBarListener();
        loadCover();

        collapsingToolbar
                .findViewById(R.id.cover_items_play_montage)
                .setOnClickListener(view -> playMontage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        labelController.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Plays the montage once when launched with MONTAGE_AUTO_PLAY set to true; removing the
        // extra stops later resumes from replaying it.
        if (intent != null && intent.hasExtra("MONTAGE_AUTO_PLAY") &&
                intent.getBooleanExtra("MONTAGE_AUTO_PLAY", false)) {
            playMontage();
            intent.removeExtra("MONTAGE_AUTO_PLAY");
        }
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setMontageVisible(boolean visible) {
        // Searches the whole activity for the button and does nothing if it is absent; the post
        // runs the change on the UI thread.
        final View montageButton = findViewById(R.id.cover_items_play_montage);
        if (montageButton != null) {
            montageButton.post(() -> montageButton.setVisibility(
                    visible ? View.VISIBLE : View.GONE
            ));
        }
    }

    @Override
    public void showMontageTip(boolean visible) {
        if (!visible) {
            Tooltip.remove(this, tooltipId);
            return;
        }
        // add tooltip
        final View montageButton = findViewById(R.id.cover_items_play_montage);
        if (montageButton != null) {
            // The visibility check runs inside the post, so a setMontageVisible change posted
            // earlier to the same button has already been applied when it is read.
            montageButton.post(() -> {
                if (montageButton.getVisibility() == View.VISIBLE) showTooltip(montageButton);
            });
        }
    }

    private void showTooltip(View view) {
        // build the tooltip
        String msg = controller.getLocalization().getLanguage("try_montages_popup_message");
        Tooltip.Builder builder = JITTipsController.buildTooltip(view, msg, tooltipId);
        Tooltip.make(this, builder).show();
    }

    // Apply the title state to the view. if force is false, does nothing if the current state
    // matches the supplied state. Else, updates the state
    private void applyTitleState(final boolean state, boolean force) {
        // The shown state notifies the presenter, fades the details out and writes the album name
        // to both toolbars. The hidden state clears the toolbar and puts a single space in the
        // collapsing toolbar. For example, with titleShown true, applyTitleState(true, false) does
        // nothing, while applyTitleState(true, true) rewrites the titles.
        if (force || state != titleShown) {
            if (state) {
                getPresenter().onTitleShown();
                animateCover(false);
                toolbar.setTitle(getTitleText());
                collapsingToolbar.setTitle(getTitleText());
            }
            else {
                toolbar.setTitle("");
                collapsingToolbar.setTitle(" ");
            }
            titleShown = state;
        }
    }
}
