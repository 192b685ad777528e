/*
 * Wraps one inflated transfer layout. It offers setters for its text, progress bar, error image,
 * control buttons and thumbnail, plus click streams for the card and the buttons. Every call looks
 * up its target by id in the wrapped view, so the holder keeps no references to child views. The
 * only state it holds is the current media type and thumbnail path. These let setThumbnail reuse
 * the existing thumbnail view and skip reloading an unchanged image.
 */
package com.gallavio.android.widget.transfer;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gallavio.android.mediatype.audio.AudioOperationThumbnailView;
import com.gallavio.android.mediatype.file.FileOperationThumbnailView;
import com.gallavio.androidsync.R;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.util.Progress;
import com.gallavio.util.StringUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

/**
 * Provides view manipulation for the {@link TransferView}. Each state of the
 * control is rendered through a TransferViewHolder, which wraps the inflated
 * transfer layout and updates its parts.
 *
 */
public class TransferViewHolder {

    /**
     * Passed to the media type plugin whenever a new thumbnail view is built.
     */
    private final Screen screen;
    private final View view;
    /**
     * Media type of the thumbnail view now in the container; null until the first non-null type is
     * set.
     */
    private String currentMediaType;
    /**
     * Path last loaded into the thumbnail view. It is reset when the view is rebuilt, so the next
     * path is always applied.
     */
    private String currentThumbnailPath;

    public TransferViewHolder(Screen screen, View view) {
        this.screen = screen;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        // INVISIBLE keeps the layout's space, unlike the GONE used for the control buttons.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title) {
        ((TextView) view.findViewById(R.id.transferview_title)).setText(title);
    }

    public void setSubtitle(String subtitle) {
        ((TextView) view.findViewById(R.id.transferview_subtitle)).setText(subtitle);
    }

    public void setDetails(String message) {
        ((TextView) view.findViewById(R.id.transferview_details)).setText(message);
    }

    public void setProgressBarVisible(boolean visible) {
        ((ProgressBar) view.findViewById(R.id.transferview_progress)).setVisibility(
                visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressBarIndeterminate(boolean indeterminate) {
        ((ProgressBar) view.findViewById(R.id.transferview_progress)).setIndeterminate(
                indeterminate);
    }

    public void setErrorImage(int resourceId) {
        ((ImageView) view.findViewById(R.id.transferview_errorimage)).setImageResource(resourceId);
    }

    public void setErrorImageVisible(boolean visible) {
        ((ImageView) view.findViewById(R.id.transferview_errorimage)).setVisibility(
                visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgress(Progress progress) {

        ProgressBar progressBar = ((ProgressBar) view.findViewById(R.id.transferview_progress));
        // A null progress makes the bar indeterminate, overriding an earlier
        // setProgressBarIndeterminate(false).
        progressBar.setIndeterminate(progress == null);

        // Example: a progress of 42 percent sets the bar to 42, and a null progress sets it to 0.
        int progressPercentage = progress != null ? progress.getPercentage() : 0;

        // The animated setProgress overload exists only from API 24 (N); older versions jump
        // straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progressPercentage, true);
        } else {
            progressBar.setProgress(progressPercentage);
        }
    }

    public void setThumbnailOverlayVisible(boolean visible) {
        view.findViewById(R.id.transferview_overlay).setVisibility(
                visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setThumbnail(String mediaType, String fileName, String thumbnailPath, Long fileSize) {
        // The thumbnail view must be set up first. For a null media type it is null, and the three
        // following steps then do nothing.
        ThumbnailView thumbnailView = setupThumbnailView(mediaType);
        setThumbnailPath(thumbnailView, thumbnailPath);
        setThumbnailFileName(thumbnailView, fileName);
        setThumbnailFileSize(thumbnailView, fileSize);
    }

    ////////////
    // CLICKS //
    ////////////
    public Observable<Object> cardClicks() {
        // Each call creates a new click observable over the card, which delivers clicks only while
        // subscribed.
        return RxView.clicks((CardView) view.findViewById(R.id.transferview_card));
    }

    public void hideControlButtons() {
        // GONE, so the hidden buttons take no space.
        view.findViewById(R.id.transferview_control_button_resume).setVisibility(View.GONE);
        view.findViewById(R.id.transferview_control_button_pause).setVisibility(View.GONE);
        view.findViewById(R.id.transferview_control_button_retry).setVisibility(View.GONE);
    }

    /////////////
    // BUTTONS //
    /////////////
    public void showResumeControlButton() {
        // Each show method makes exactly one control button visible and sets the other two to
        // GONE.
        view.findViewById(R.id.transferview_control_button_resume).setVisibility(View.VISIBLE);
        view.findViewById(R.id.transferview_control_button_pause).setVisibility(View.GONE);
        view.findViewById(R.id.transferview_control_button_retry).setVisibility(View.GONE);
    }

    public void showPauseControlButton() {
        view.findViewById(R.id.transferview_control_button_resume).setVisibility(View.GONE);
        view.findViewById(R.id.transferview_control_button_pause).setVisibility(View.VISIBLE);
        view.findViewById(R.id.transferview_control_button_retry).setVisibility(View.GONE);
    }

    public void showRetryControlButton() {
        view.findViewById(R.id.transferview_control_button_resume).setVisibility(View.GONE);
        view.findViewById(R.id.transferview_control_button_pause).setVisibility(View.GONE);
        view.findViewById(R.id.transferview_control_button_retry).setVisibility(View.VISIBLE);
    }


    public Observable<Object> controlPauseButtonClicks() {
        // Click streams from RxBinding; the renderers in TransferView map them to intents.
        return RxView.clicks((ImageButton) view.findViewById(R.id.transferview_control_button_pause));
    }

    public Observable<Object> controlResumeButtonClicks() {
        return RxView.clicks((ImageButton) view.findViewById(R.id.transferview_control_button_resume));
    }

    public Observable<Object> controlRetryButtonClicks() {
        return RxView.clicks((ImageButton) view.findViewById(R.id.transferview_control_button_retry));
    }

    /////////////
    // HELPERS //
    /////////////

    /**
     * Adds a view to the container that fits the thumbnail. The thumbnail is
     * replaced only when the media type differs from the previous one;
     * otherwise the existing thumbnail view is reused.
     */
    private ThumbnailView setupThumbnailView(String mediaType) {

        ViewGroup thumbnailContainer = (ViewGroup) view.findViewById(R.id.transferview_thumbnail);

        // A null media type leaves the container and currentMediaType untouched and returns null,
        // which the later steps treat as no thumbnail.
        if (mediaType == null) {
            return null;
        }

        // Same type as last time: the child built then is reused. Example: two Running states with
        // the same type keep one view, while a change of type builds a new one.
        if (mediaType.equals(currentMediaType)) {
            return (ThumbnailView) thumbnailContainer.getChildAt(0);
        }

        // Builds a new thumbnail view through the plugin for this media type.
        ThumbnailView thumbnailView = MediaTypePluginManager.getMediaTypePlugin(mediaType)
                .createThumbnailViewFactory(screen)
                .createOperationsThumbnailView();

        View view = (View) thumbnailView.getThumbnailView();

        // The container holds at most one child, which the getChildAt(0) reuse above relies on.
        thumbnailContainer.removeAllViews();
        thumbnailContainer.addView(view);

        currentMediaType = mediaType;
        // The new view has no image yet. Clearing the cached path makes setThumbnailPath load the
        // image even when the path equals the previous one.
        currentThumbnailPath = null;

        return thumbnailView;
    }

    private void setThumbnailPath(ThumbnailView thumbnailView, String thumbnailPath) {

        // No thumbnail view exists when the media type is null, so there is nothing to update.
        if (thumbnailView == null) {
            return;
        }

        // A null path always clears the image and resets currentThumbnailPath.
        if (thumbnailPath == null) {
            thumbnailView.setThumbnailPath(null, null);
            currentThumbnailPath = null;
            return;
        }

        // Unchanged path: the image is not reloaded.
        if (thumbnailPath.equals(currentThumbnailPath)) {
            return;
        }

        thumbnailView.setThumbnailPath(thumbnailPath, null);
        currentThumbnailPath = thumbnailPath;
    }

    private void setThumbnailFileName(ThumbnailView thumbnailView, String fileName) {
        // The file name is applied only to file thumbnails and only when it is non-empty; other
        // types ignore it.
        if (thumbnailView instanceof FileOperationThumbnailView
                && StringUtil.isNotNullNorEmpty(fileName)) {
            ((FileOperationThumbnailView) thumbnailView).setFileName(fileName);
        }
    }

    private void setThumbnailFileSize(ThumbnailView thumbnailView, Long fileSize) {
        // Only audio thumbnails use the size, deriving a color from it.
        if (thumbnailView instanceof AudioOperationThumbnailView && fileSize != null) {
            ((AudioOperationThumbnailView) thumbnailView).setColorFromSize(fileSize);
        }
    }
}
