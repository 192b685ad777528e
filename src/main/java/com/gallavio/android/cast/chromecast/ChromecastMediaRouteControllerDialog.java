/*
 * Shows the Cast route controller dialog in the app's casting style and hands every UI change to a
 * shared CastControllerDialogHelper, which supplies the media control view and renders metadata
 * and playback state. The dialog reads the current media and player state from the
 * ChromecastController singleton. updateMetadata turns the remote MediaInfo into a title, a
 * subtitle and an image address. updatePlayPauseState maps the player state code to one helper
 * call. The helper is built with this dialog, set up in the constructor, and stopped before the
 * framework's own onStop runs.
 */
package com.gallavio.android.cast.chromecast;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteControllerDialog;

import com.gallavio.android.cast.CastControllerDialogHelper;
import com.gallavio.android.cast.RouteControllerDialogInterface;
import com.gallavio.androidsync.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.images.WebImage;

public class ChromecastMediaRouteControllerDialog
        extends MediaRouteControllerDialog implements RouteControllerDialogInterface {
    private static final String TAG_LOG = "ChromecastMediaRouteControllerDialog";
    private final CastControllerDialogHelper helper =
            new CastControllerDialogHelper<ChromecastMediaRouteControllerDialog>(this);
    /**
     * Refreshed from the controller each time the idle state arrives, and read only inside that
     * branch.
     */
    private RemoteMediaPlayer mediaPlayer;

    public ChromecastMediaRouteControllerDialog(Context context) {
        super(context, R.style.chromecast_casting_dialog);
        helper.onCreate(context);
    }

    @Override
    public ChromecastController getCastController() {
        return ChromecastController.getInstance();
    }

    @Override
    protected void onStop() {
        helper.onStop();
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateMediaControlView(@NonNull Bundle savedInstanceState) {
        return helper.getMediaControlView();
    }

    @Override
    public void updateMetadata() {
        MediaInfo mediaInfo = getCastController().getRemoteMediaPlayerInfo();
        // With no media info, only onNoMediaInfo runs; with media info but no metadata, only
        // onNullMetadata runs.
        if (mediaInfo == null) {
            helper.onNoMediaInfo();
            return;
        }
        if (mediaInfo.getMetadata() == null) {
            helper.onNullMetadata();
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        // A missing title or subtitle key gives a null string, which is passed to the helper
        // unchanged.
        String title = metadata.getString(MediaMetadata.KEY_TITLE);
        String subTitle = metadata.getString(MediaMetadata.KEY_SUBTITLE);
        Uri imageUri = null;
        // Only the first image is passed on; with no images the helper receives a null image
        // address.
        if (metadata.hasImages()) {
            WebImage image = metadata.getImages().get(0);
            imageUri = image.getUrl();
        }
        helper.setMetadata(title, subTitle, imageUri);
    }

    @Override
    public void updatePlayPauseState(int playState) {
        switch (playState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                helper.onPlaying();
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                helper.onPaused();
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                helper.onBuffering();
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                helper.onIdle();

                // The idle state alone calls onIdle. onFinished follows only if the remote
                // player's status gives FINISHED as the idle reason and the controller's current
                // state is still idle, so an idle caused by a stop or an error does not count as
                // finished.
                mediaPlayer = getCastController().getmRemoteMediaPlayer();
                if (mediaPlayer != null && mediaPlayer.getMediaStatus() != null &&
                        getCastController().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                        && mediaPlayer.getMediaStatus().getIdleReason()
                        == MediaStatus.IDLE_REASON_FINISHED) {
                    helper.onFinished();
                }
                break;
            // Any other code, such as the unknown state, goes to onPlayStateDefault.
            default:
                helper.onPlayStateDefault();
                break;
        }
    }

    /**
     * Returns a drawable resource for type 1, 0 for type 4 and -1 for every other type, so callers
     * get three distinct outcomes.
     */
    @Override
    public int getCorrectPlaceholderByType(int mediaType) {
        // only video and audio items have a placeholder
        switch (mediaType) {
            case 1:
                return R.drawable.common_imgvideo;
            case 4:
                return 0;
            default:
                return -1;
        }
    }
}
