/*
 * Loads the items shared through one media link. The companion writes the link id into a string
 * argument map and reads it back to build the loader. A missing or unparsable id becomes null, and
 * the loader then emits a single empty list rather than querying the repository.
 */
package com.gallavio.media.loader

import com.gallavio.media.model.Item
import com.gallavio.mediasharedlinks.IMediaSharedLinksRepository
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log

import io.reactivex.Observable

class ItemsFromLinkLoader(
        private val linkId: Long?,
        private val mediaSharedLinksRepository: IMediaSharedLinksRepository
) : ItemsLoader {

    override fun loadItems(): Observable<List<Item>> =
            if (linkId == null) {
                Log.error(TAG_LOG) { "Id of the media link is not specified: return empty items list" }
                Observable.just(emptyList())

            } else mediaSharedLinksRepository.getItemsSharedViaLink(linkId)

    companion object {
        val TAG_LOG: String = ItemsFromLinkLoader::class.java.simpleName

        private const val LINK_ID_ARG = "link_id_arg"

        // Example: link id 42 becomes {"link_id_arg": "42"}, which createLoader parses back to 42.
        fun createLoaderInfo(linkId: Long): ItemsLoaderInfo =
                ItemsLoaderInfo(ItemsLoaderInfo.LoaderType.LoadItemsFromLink, hashMapOf(LINK_ID_ARG to linkId.toString()))

        fun createLoader(arguments: HashMap<String, String>): ItemsLoader {
            // Extract media link info
            val linkId: Long? =
                if (!arguments.containsKey(LINK_ID_ARG)) {
                    Log.error(TAG_LOG) { "Id of the media link is not specified: no items will be loaded" }
                    null

                } else {
                    // Here the key exists but the value may not be numeric: "abc" gives null with
                    // no log, unlike the missing-key branch.
                    arguments[LINK_ID_ARG]?.toLongOrNull()
                }

            // Create the items loader
            val mediaSharedLinksRepository = CompositionRoot.getSharedLinksRepository()
            return ItemsFromLinkLoader(linkId, mediaSharedLinksRepository)
        }
    }
}
