/*
 * Models the file-transfer screen states as a closed set of immutable values: a field-less Idle
 * plus data classes carrying a title, optional details and the file's name, size, media type and
 * thumbnail path. Because the class is sealed, a when over it can cover every case without an else
 * branch. Pending and Running have no subtitle, and only Running carries a Progress; every other
 * state adds a subtitle.
 */
package com.gallavio.client.ui.transfer

import com.gallavio.transfer.ViewModelOutput
import com.gallavio.util.Progress

/**
 * What the transfer card and notification show for one TransferStatus, made by TransferViewStateFactory.
 */
sealed class TransferViewState : ViewModelOutput {

    /**
     * Idle holds no data, so one shared object serves every use and is equal only to itself.
     */
    object Idle : TransferViewState()

    /**
     * Every file field here may be null, so a pending state can be built without any file details.
     */
    data class Pending(
        val title: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    /**
     * The progress field is nullable, so a running state can carry no progress value at all.
     */
    data class Running(
        val title: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val progress: Progress?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    /**
     * Data class equality compares all seven fields, so two values differ even when only the
     * thumbnail path changes.
     */
    data class TermsAndConditionsNotAccepted(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    data class MandatoryEmailNotSet(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    /**
     * Failed has the same fields as the other subtitled states, so consumers tell them apart only
     * by type.
     */
    data class Failed(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    data class NoConnection(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    data class Roaming(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    data class NeedWifi(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    /**
     * NeedStorage and NeedStorageNoUpgrade have the same fields, so only the type separates the
     * two cases.
     */
    data class NeedStorage(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    data class NeedStorageNoUpgrade(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    /**
     * Paused and AutoPaused also share their fields, so a when must match the type to tell them
     * apart.
     */
    data class Paused(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()

    data class AutoPaused(
        val title: String,
        val subtitle: String,
        val details: String?,
        val fileName: String?,
        val fileSize: Long?,
        val mediaType: String?,
        val thumbnailPath: String?
    ) : TransferViewState()
}
