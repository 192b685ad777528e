/*
 * Contract for importing a picture file, with an optional creation date and an already-imported
 * error.
 */
package com.gallavio.firsthighlight

import java.io.File

/**
 * Imports picture files.
 */
interface ImageImporter {
    class LocalPictureAlreadyImported :
        Exception("Local POTD already imported")

    fun importImageFile(file: File, creationDate: Long?)
}
