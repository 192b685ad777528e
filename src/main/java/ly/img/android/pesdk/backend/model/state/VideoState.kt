/*
 * Tracks playback in mutable fields and announces changes through notifyChange events: a seek
 * stores its target before firing, presentation time fires only on a real change, and next-frame
 * requests carry no data. The duration is read from LoadState's video source on demand and cached.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Holds the playback state of the video.
 */
open class VideoState : ImglyState() {

    private val loadState by lazy { getState(LoadState::class.java)}

    private var videoDurationUS: Long = -1

    var isReady = true
        private set

    @Volatile
    var isPlaying = true

    var seekTarget: Long = -1
        private set

    fun onPlayingChanged(playing: Boolean) {

    }

    /**
     * @return the duration of the video in microseconds
     */
    val durationInMicroseconds: Long
        get() {

            // -1 marks an unread duration; it stays -1 while LoadState has no video source, so
            // later reads retry, and once cached it is not read again.
            if (videoDurationUS == -1L) {
                val source = loadState.videoSource
                if (source != null) {
                    videoDurationUS = source.durationInMicroseconds
                }
            }

            return videoDurationUS
        }

    var presentationTime = 0L
        set(value){
            // Skips the event when the value is unchanged, so setting 5000 twice in a row notifies
            // only once.
            if(field != value){
                field = value
                notifyChange("VideoState.PRESENTATION_TIME")
            }
        }

    fun requestSeek(newTimeUS: Long) {
        // Stored before notifying so listeners that read seekTarget in response see the new
        // target.
        seekTarget = newTimeUS
        notifyChange("VideoState.REQUEST_SEEK")
    }

    protected fun resetPresentationTime() {
        presentationTime = 0
    }

    fun requestNextFrame() {
        notifyChange("VideoState.REQUEST_NEXT_FRAME")
    }
}
