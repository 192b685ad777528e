@file:JvmName("MediaSharedLinksRepositoryKt")

package com.gallavio.mediasharedlinks

import com.gallavio.media.sapi.IMediaClient
import com.gallavio.mediasharedlinks.sapi.IMediaSharedLinksClient

/**
 * Creates a default implementation of IMediaSharedLinksRepository using MediaSharedLinksRepository.
 *
 * @param mediaSharedLinksClient The client used to retrieve shared links.
 * @param mediaClient The client used to retrieve the shared items.
 * @return An instance of IMediaSharedLinksRepository.
 */
fun createDefaultImplementation(mediaSharedLinksClient: IMediaSharedLinksClient, mediaClient: IMediaClient): IMediaSharedLinksRepository {
    // Java callers reach this as MediaSharedLinksRepositoryKt.createDefaultImplementation through
    // @file:JvmName, so keep both names stable.
    return MediaSharedLinksRepository(mediaSharedLinksClient, mediaClient)
}
