package com.gallavio.client.ui.transfer

import com.gallavio.client.localization.Localization

/**
 * View states for the upload card and notification: texts looked up with the upload tag.
 */
class UploadTransferViewStateFactory(localization: Localization) : TransferViewStateFactory(localization) {

    override fun getTransferTag(): String = UPLOAD_TAG
}
