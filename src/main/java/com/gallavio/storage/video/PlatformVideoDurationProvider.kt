package com.gallavio.storage.video

import android.net.Uri
import com.gallavio.platform.PlatformDialogs
import java.io.File

/**
 * A [VideoDurationProvider] that delegates the duration retrieval to the platform layer.
 */
class PlatformVideoDurationProvider : VideoDurationProvider {

    /**
     * Both overloads fetch the video helper on every call rather than holding a reference.
     */
    override fun getDuration(uri: Uri) = PlatformDialogs.getVideoHelper().getUriVideoDuration(uri)

    override fun getDuration(file: File) = PlatformDialogs.getVideoHelper().getFileVideoDuration(file)
}
