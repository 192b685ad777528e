package com.gallavio.media.loader

import java.io.Serializable

/**
 * What an items screen loads from, kept serializable so that it can travel in a screen's
 * arguments: the kind of loader and its arguments.
 */
data class ItemsLoaderInfo(
    val loaderType: LoaderType,
    val arguments: HashMap<String, String>
) : Serializable {

    enum class LoaderType {
        LoadItemsFromLink
    }
}
