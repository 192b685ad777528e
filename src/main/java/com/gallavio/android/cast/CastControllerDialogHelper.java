package com.gallavio.android.cast;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Cast;

/**
 * The media control view of a route controller dialog: the cast item's image, title and subtitle
 * and a play/pause button. It listens to the cast controller from onCreate to onStop, and has the
 * dialog show each change.
 */
public class CastControllerDialogHelper<T extends RouteControllerDialogInterface> implements Cast.CastListener {

    /** The media type of a video (the cast metadata's movie type). */
    private static final int MEDIA_TYPE_VIDEO = 1;

    private final T dialog;
    private View mediaControlView;
    private ImageView image;
    private TextView title;
    private TextView subtitle;
    private Button playPause;
    private boolean playing;

    public CastControllerDialogHelper(T dialog) {
        this.dialog = dialog;
    }

    public void onCreate(Context context) {
        mediaControlView = LayoutInflater.from(context).inflate(R.layout.cast_controller_view, null);
        image = mediaControlView.findViewById(R.id.cast_controller_image);
        title = mediaControlView.findViewById(R.id.cast_controller_title);
        subtitle = mediaControlView.findViewById(R.id.cast_controller_subtitle);
        playPause = mediaControlView.findViewById(R.id.cast_controller_play_pause);
        playPause.setOnClickListener(v -> {
            if (playing) {
                dialog.getCastController().onPauseCast();
            } else {
                dialog.getCastController().onPlayCast();
            }
        });
        dialog.getCastController().addCastListener(this);
        dialog.updateMetadata();
        dialog.updatePlayPauseState(dialog.getCastController().getPlayerState());
    }

    public void onStop() {
        dialog.getCastController().removeCastListener(this);
    }

    public View getMediaControlView() {
        return mediaControlView;
    }

    /** Nothing is cast. */
    public void onNoMediaInfo() {
        title.setText(R.string.cast_controller_nothing_cast);
        subtitle.setText("");
        image.setImageDrawable(null);
        playPause.setVisibility(View.GONE);
    }

    /** An item is cast but its details are not known: its placeholder shows, with no title. */
    public void onNullMetadata() {
        title.setText("");
        subtitle.setText("");
        showPlaceholder();
    }

    /** An item is cast: its placeholder shows until its own image is known. */
    private void showPlaceholder() {
        int placeholder = dialog.getCorrectPlaceholderByType(MEDIA_TYPE_VIDEO);
        if (placeholder > 0) {
            image.setImageResource(placeholder);
        }
        playPause.setVisibility(View.VISIBLE);
    }

    public void setMetadata(String titleText, String subtitleText, Uri imageUri) {
        showPlaceholder();
        title.setText(titleText);
        subtitle.setText(subtitleText);
        if (imageUri != null) {
            image.setImageURI(imageUri);
        }
    }

    public void onPlaying() {
        showPlaying(true);
    }

    public void onPaused() {
        showPlaying(false);
    }

    public void onBuffering() {
        playPause.setEnabled(false);
    }

    public void onIdle() {
        showPlaying(false);
    }

    public void onFinished() {
        onNoMediaInfo();
    }

    public void onPlayStateDefault() {
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        playPause.setEnabled(true);
        playPause.setText(playing ? R.string.open_track_pause : R.string.open_track_play);
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        dialog.updatePlayPauseState(dialog.getCastController().getPlayerState());
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        dialog.updateMetadata();
    }

    @Override
    public void onCastResult(boolean success) {
    }

    @Override
    public void onDisconnect() {
        onNoMediaInfo();
    }
}
