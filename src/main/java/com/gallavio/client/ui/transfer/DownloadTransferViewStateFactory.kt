package com.gallavio.client.ui.transfer

import com.gallavio.client.localization.Localization

/**
 * View states for the download card and notification: texts looked up with the download tag.
 */
class DownloadTransferViewStateFactory(localization: Localization) : TransferViewStateFactory(localization) {

    override fun getTransferTag(): String = DOWNLOAD_TAG
}
