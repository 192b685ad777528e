/*
 * User intents for the documents screen; Import carries the chosen document URIs.
 */
package com.gallavio.docs

import android.net.Uri

sealed class DocsScreenIntent {
    data class Import(val uris: List<Uri>) : DocsScreenIntent()
}
