/*
 * Builds a loader from an ItemsLoaderInfo by switching on its loader type and handing over that
 * type's argument map.
 */
package com.gallavio.media.loader

class ItemsLoaderFactory {

    companion object {

        fun createLoader(itemsLoaderInfo: ItemsLoaderInfo): ItemsLoader {
            return when (itemsLoaderInfo.loaderType) {
                ItemsLoaderInfo.LoaderType.LoadItemsFromLink -> ItemsFromLinkLoader.createLoader(itemsLoaderInfo.arguments)
            }
        }
    }
}
