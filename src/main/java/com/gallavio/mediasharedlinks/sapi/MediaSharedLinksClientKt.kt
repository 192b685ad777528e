/*
 * Gives callers a factory that returns the concrete client typed as its interface.
 */
@file:JvmName("MediaSharedLinksClientKt")

package com.gallavio.mediasharedlinks.sapi

import com.gallavio.sapi.network.IAuthenticatedRestProvider

fun createDefaultImplementation(authenticatedRestProvider: IAuthenticatedRestProvider): IMediaSharedLinksClient =
    MediaSharedLinksClient(authenticatedRestProvider)
