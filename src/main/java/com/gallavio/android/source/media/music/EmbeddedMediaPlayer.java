/*
 * Plays one track at a time through Android's native MediaPlayer, replacing the native instance
 * whenever the track changes or the player throws. play compares the requested tuple with the
 * remembered PlayingItemInfo by name, size and etag. The same item is resumed or moved to the
 * requested position. A different item releases the old player, sets the new data source and
 * prepares it asynchronously; onPrepared then starts it, but only if play is still requested and
 * the instance is still the current one. pause and seekTo write the native position back into the
 * playback's Position, so a later resume continues from there.
 */
package com.gallavio.android.source.media.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.gallavio.android.controller.AndroidItemPlayer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;

public class EmbeddedMediaPlayer extends AndroidItemPlayer
implements MediaPlayer.OnCompletionListener,
           MediaPlayer.OnErrorListener,
           MediaPlayer.OnPreparedListener  {

    private static final String TAG_LOG = EmbeddedMediaPlayer.class.getSimpleName();

    private static final boolean TREAT_NATIVE_ERRORS_AS_TRACK_COMPLETION = false;

    /**
     * This is the native Android MultimediaPlayer which is used to play
     * tracks played using embedded player
     */
    private MediaPlayer mPlayer = null;

    /**
     * Identity and cached duration of the track loaded in mPlayer. Failed plays and stopForGood
     * set it to null, so the next play loads its track from scratch.
     */
    private PlayingItemInfo playingItemInfo;

    /**
     * Installed on every native player that getNewPlayer creates, so completion events go to the
     * caller's listener.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public EmbeddedMediaPlayer(Controller controller,
                               RefreshablePlugin itemPlugin,
                               OnCompletionListener onCompletionListener) {
        super(controller, itemPlugin, -2);

        this.onCompletionListener = onCompletionListener;
        mPlayer = getNewPlayer();
    }

    @Override
    protected boolean play(String url, String mimeType, Context ctx, Runnable onError, boolean skipEncoding, Tuple itemData) {

        if (ctx == null || url == null) {
            Log.error(TAG_LOG, () -> "No context, or null urlOrPath, unable to play");
            return false;
        }
        
        // Same track as last time: resume or reposition it without loading the data source again.
        if (playingItemInfo != null && playingItemInfo.isTheSameItem(itemData)) {
            Log.debug(TAG_LOG, () -> "It's still the same track as before");

            // Use native player if possible
            try {
                if (mPlayer.isPlaying()) {
                    Log.debug(TAG_LOG, () -> "The native player is playing, nothing to do");
                    setStatus(2);
                } else {
                    Log.info(TAG_LOG, () -> "Resuming play from position " + mPlayer.getCurrentPosition());
                    Log.info(TAG_LOG, () -> "Position requested: " + getPlayback().getPosition());

                    // Compares the native position with the playback's requested position. Both at
                    // 0 means nothing has played yet, so the player is not started. Both at 42000
                    // resumes from there. If they differ, the player seeks first and then starts.
                    if (mPlayer.getCurrentPosition() == getPlayback().getPosition().getMilliseconds()) {
                        // Already at the requested position: start only if the track was played before
                        if (mPlayer.getCurrentPosition() == 0) {
                            Log.debug(TAG_LOG, () -> "Not starting");
                        } else {
                            mPlayer.start();
                            setStatus(2);
                        }
                    } else {
                        mPlayer.seekTo((int)getPlayback().getPosition().getMilliseconds().longValue());
                        mPlayer.start();
                        setStatus(2);
                    }
                }
                return true;
            } catch (IllegalStateException e) {
                Log.error(TAG_LOG, () -> "The native player was broken and it is not ready to play yet", e);

                // The native Android player was broken: recreate the player and go on below
                resetAndRelease(mPlayer);
                mPlayer = getNewPlayer();
            }
        } else {
           // A different track: the old native player is released and replaced so the new one
           // starts from a clean state.
           if (playingItemInfo != null) {
                // Stop the currently playing track
                Log.debug(TAG_LOG, () -> "Stopping play of the previous track");

                resetAndRelease(mPlayer);
                mPlayer = getNewPlayer();
           }

            // This is a new track, use native player
            playingItemInfo = new PlayingItemInfo(itemData);
        }

        // Only the last path segment is encoded. For example, ".../music/My Song.mp3" becomes
        // ".../music/My%20Song.mp3", and the directory part is left as it is.
        if (skipEncoding) {
            // Encode the file name part of the url
            url = url.substring(0, url.lastIndexOf("/") + 1) + Uri.encode(url.substring(url.lastIndexOf("/") + 1));
        }

        Uri uri = preparePlay(url, mimeType, ctx);
        try {
            Log.debug(TAG_LOG, () -> "Picking the track");

            // A player released earlier, for example by stopForGood, throws here. It is replaced
            // once and the call retried; a second failure reaches the outer catches.
            try {
                mPlayer.setDataSource(ctx, uri);
            } catch (IllegalStateException e) {
                Log.error(TAG_LOG, () -> "Cannot set data source, trying to stop and recreate the media player", e);

                resetAndRelease(mPlayer);
                // After release the player is not reusable anymore, we need a new one
                mPlayer = getNewPlayer();
                mPlayer.setDataSource(ctx, uri);
            }

            Log.debug(TAG_LOG, () -> "Preparing the player");
            // Notify that the player is being prepared
            setStatus(1);

            // Prepare the player. When ready (notified by a call to the onPrepared() method of this
            // object) the player will start the playing.
            mPlayer.prepareAsync();

        } catch (IOException e) {
            // Every failure clears playingItemInfo and sets status 0, but only an I/O error runs
            // the caller's onError callback.
            Log.error(TAG_LOG, () -> "I/O error while playing file: " + e.getMessage());
            playingItemInfo = null;
            setStatus(0);
            if(onError != null) {
            	onError.run();
            }
            return false;
        } catch (IllegalStateException e) {
            Log.error(TAG_LOG, () -> "Illegal state exception from player " + e.getMessage());
            playingItemInfo = null;
            setStatus(0);
            return false;
        } catch (IllegalArgumentException e) {
            Log.error(TAG_LOG, () -> "Illegal argument exception from player " + e.toString());
            playingItemInfo = null;
            setStatus(0);
            return false;
        }

        return true;
    }
    
    /**
     * Static and acting on the instance passed in, so the mPlayer field is left pointing at the
     * released object. A released MediaPlayer cannot be reused, so callers that go on playing
     * assign a fresh one from getNewPlayer. reset is attempted only while looping or playing.
     * release is always attempted, and the listeners are cleared in finally even when release
     * throws.
     */
    private static void resetAndRelease(MediaPlayer mPlayer) {
        Log.trace(TAG_LOG, () -> "resetAndRelease");

        // A released or reset player throws an IllegalStateException
        try {
            Log.debug(TAG_LOG, () -> "Resetting the native player");

            if (mPlayer.isLooping() || mPlayer.isPlaying()) {
                mPlayer.reset();
            }
        } catch(IllegalStateException e) {
            Log.error(TAG_LOG, () -> "Unable to reset player", e);
        }

        try {
            Log.debug(TAG_LOG, () -> "Releasing the native player");
            mPlayer.release();
        } catch(IllegalStateException e) {
            Log.error(TAG_LOG, () -> "Unable to release player", e);
        } finally {
            Log.debug(TAG_LOG, () -> "Nullifying all listeners of the native player");

            mPlayer.setOnPreparedListener(null);
            mPlayer.setOnCompletionListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnBufferingUpdateListener(null);
            mPlayer.setOnVideoSizeChangedListener(null);
        }
    }

    @Override
    public boolean pause() {
        // Returns false when the player was not playing or threw. It returns true only after a
        // real native pause.
        boolean pause = false;
        try {
            if(!mPlayer.isPlaying()) {
                Log.debug(TAG_LOG, () -> "Native media player is already in pause");
                return pause;
            }

            Log.debug(TAG_LOG, () -> "Pausing play");
            mPlayer.pause();

            // Set the playback position to the current position, so that when
            // it is resumed, we do not restart at the beginning of the track
            // but continue from here.
            Integer currentTrackNumber = getPlayback().getPosition().getTrack();
            // The position is written only when the playback has entries. If moveTo rejects it,
            // the error is logged and the pause still counts as done.
            if (getPlayback().size() > 0) {
                try {
                    getPlayback().moveTo(
                        getPlayback().new Position(currentTrackNumber, new Long(mPlayer.getCurrentPosition())));
                } catch (IllegalArgumentException invalidArgument) {
                    Log.error(TAG_LOG, () -> "Error while trying to pause the track", invalidArgument);
                }
            }
            Log.debug(TAG_LOG, () -> "Playback position set to " + getPlayback().getPosition());
            pause = true;

            setFirst(true);
        } catch(IllegalStateException dirtyError) {
            Log.error(TAG_LOG, () -> "Native media player in dirty status", dirtyError);
            // The player is in an unknown illegal state: release it
            resetAndRelease(mPlayer);
        }finally{

            // Whatever happened above, a status of 0 stays 0 and any other status becomes -2.
            if(getStatus() == 0) {
                setStatus(0);
            } else {
                setStatus(-2);
            }
        }

        return pause;
    }
    
    @Override
    public int getCurrentTrackPositionMilliseconds() {
        try {
            // Returns 0 instead of throwing when the native player is unusable, for example after
            // release.
            return mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.error(TAG_LOG, () -> "Native media player not available for position query", e);
            return 0;
        }
    }    
    
    @Override
    public int getCurrentTrackDuration() {
        // Reads the field once, so the null check and the duration call see the same object.
        // Returns -1 when no track is loaded.
        PlayingItemInfo info = playingItemInfo;
        return info != null ? info.getItemDuration() : -1;
    }

    @Override
    public void seekTo(int milliseconds) {
        // Reads the position back from the player after seeking rather than using the argument,
        // and keeps the current track number in the Position.
        mPlayer.seekTo(milliseconds);

        Integer currentTrackNumber = getPlayback().getPosition().getTrack();
        long currentPosition = mPlayer.getCurrentPosition();
        getPlayback().moveTo(getPlayback().new Position(currentTrackNumber, new Long(currentPosition)));
    }

    /**
     * Stops and releases the native player. Returns false when stop threw IllegalStateException,
     * and in that case resetAndRelease is skipped. Either way the loaded item is forgotten and the
     * status set to -2.
     */
    public boolean stopForGood() {
        Log.trace(TAG_LOG, () -> "stopForGood");
        
        boolean releaseRequired = true;
                
        try {
            
            Log.debug(TAG_LOG, () -> "Stopping player " + mPlayer + " @ " + mPlayer.getCurrentPosition());
            
            mPlayer.stop();

            resetAndRelease(mPlayer);

        } catch(IllegalStateException illegalState) {
            // The player seems already stopped.. doesn't need the release()
            releaseRequired = false;
        }finally{
            playingItemInfo = null;
            setStatus(-2);
        }
        return releaseRequired;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the current instance is released; completions from replaced instances are only
        // logged.
        if(mp == mPlayer) {
            Log.debug(TAG_LOG, () -> "Completion of track by native media player");
            resetAndRelease(mp);
        } else {
            Log.debug(TAG_LOG, () -> "Completion of track by another instance of the native media player");
        }
    }

    private MediaPlayer getNewPlayer() {
        Log.debug(TAG_LOG, () -> "Recreating player");

        MediaPlayer mediaPlayer = new MediaPlayer();

        Log.debug(TAG_LOG, () -> "setting completion listener");

        // The check is strictly greater than, so Lollipop itself takes the stream-type branch and
        // only later versions use AudioAttributes.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        // This object handles prepared and error events, while completion goes to the caller's
        // listener.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(this);
        return mediaPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so it does not also call the
        // completion listener.
        Log.error(TAG_LOG, () -> "Error " + what + ", " + extra + " in native media player, resetting it!");
        
        // The native player is in the "Error" state: release it
        setStatus(0);
        resetAndRelease(mp);

        // The error has been handled
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.trace(TAG_LOG, () -> "onPrepared");
        
        // A preparation that finishes after the request was withdrawn, or on an instance that has
        // since been replaced, leaves the player idle.
        if (isPlayRequested()) {
            if (mp == mPlayer) {
                setStatus(1);
                mPlayer.start();
                setStatus(2);
            } else {
                // The mPlayer has been reinitialized
                Log.debug(TAG_LOG, () -> "Native media player in use has changed");
            }
        }  else {
            Log.info(TAG_LOG, () -> "Playback was aborted during preparation");
        }
    }

    @Override
    public void replay() {
        if (mPlayer != null) {
            // Moves to the start but does not start playback.
            mPlayer.seekTo(0);
        }
    }

    @Override
    public void release() {
        // Releases only the playback object; the native player is released by stopForGood or
        // resetAndRelease.
        if (playback != null) {
            playback.release();
        }
    }

    /**
     * Snapshot of the loaded track's tuple, used to recognise repeat requests and to cache its
     * duration.
     */
    private static class PlayingItemInfo {

        public Tuple item;
        private int duration = -1;

        PlayingItemInfo(Tuple item) {
            this.item = item;
        }

        /**
         * The two tuples match only when both are non-null and their name, size and etag all
         * agree. A field undefined in both counts as equal, so two items with the same name and
         * size and no etag are the same item.
         */
        boolean isTheSameItem(Tuple item) {
            return (
                (this.item != null) &&
                (item != null) &&
                haveSameName(this.item, item) &&
                haveSameSize(this.item, item) &&
                haveSameEtag(this.item, item));
        }

        boolean haveSameName(Tuple item1, Tuple item2) {
            String name1 = getItemName(item1);
            String name2 = getItemName(item2);

            if (name1 == null || name2 == null) {
                return (name1 == null && name2 == null);
            } else {
                return name1.equals(name2);
            }
        }

        boolean haveSameEtag(Tuple item1, Tuple item2) {
            if (item1 == null || item2 == null) {
                return false;
            }
            String eTag1 = getItemEtag(item1);
            String eTag2 = getItemEtag(item2);

            if (eTag1 == null || eTag2 == null) {
                return (eTag1 == null && eTag2 == null);
            } else {
                return eTag1.equals(eTag2);
            }
        }

        boolean haveSameSize(Tuple item1, Tuple item2) {
            if (item1 == null || item2 == null) {
                return false;
            }
            Long size1 = getItemSize(item1);
            Long size2 = getItemSize(item2);

            if (size1 == null || size2 == null) {
                return (size1 == null && size2 == null);
            } else {
                return size1.equals(size2);
            }
        }

        String getItemName(Tuple itemData) {
            int columnIndex = itemData.getColIndexOrThrow("name");
            return itemData.getStringFieldOrNullIfUndefined(columnIndex);
        }

        Long getItemSize(Tuple itemData) {
            int columnIndex = itemData.getColIndexOrThrow("size");
            return itemData.getLongFieldOrNullIfUndefined(columnIndex);
        }

        String getItemEtag(Tuple itemData) {
            int columnIndex = itemData.getColIndexOrThrow("item_etag");
            return itemData.getStringFieldOrNullIfUndefined(columnIndex);
        }

        /**
         * Loaded on first use and cached. If the column is missing or unreadable, the value stays
         * -1 and the lookup is tried again on the next call.
         */
        int getItemDuration() {
            if (duration == -1) {
                try {
                    int columnIndex = item.getColIndexOrThrow("trackDuration");
                    duration = (int) item.getLongField(columnIndex);
                } catch (Exception e) {
                    // Ignored
                }
            }
            return duration;
        }
    }

}
