/*
 * Turns a transfer's state into a view state for the UI. createViewState switches on the status
 * and fills each view state with localized strings and the current item's name, size, media type
 * and thumbnail path. It builds a title for every status except Idle, and a subtitle for every
 * status except Idle, Pending and Running. It also adds an item-count details line whose text key
 * depends on whether the transfer is Pending or Running. Every title and subtitle lookup adds the
 * tag a subclass returns from getTransferTag, so one mapping can serve different transfer
 * directions.
 */
package com.gallavio.client.ui.transfer

import com.gallavio.client.localization.Localization
import com.gallavio.transfer.TransferItemInfo
import com.gallavio.transfer.TransferState
import com.gallavio.transfer.TransferStatus

/**
 * Subclasses only have to supply getTransferTag; the injected localization is used for every
 * string this factory produces.
 */
abstract class TransferViewStateFactory(private val localization: Localization) {

    companion object {
        /**
         * Tag values that subclasses can return from getTransferTag; the lookups below use only
         * what getTransferTag returns, never these constants directly.
         */
        const val DOWNLOAD_TAG = "download"
        const val UPLOAD_TAG = "upload"
    }

    fun createViewState(state: TransferState<@JvmWildcard TransferItemInfo>): TransferViewState {
        return when (state.status) {
            // Idle carries no text or item data, so no localization lookup happens for it.
            TransferStatus.Idle -> TransferViewState.Idle

            // Pending has no subtitle and shares the running details key. For example, itemsCount
            // 3 becomes getLanguageWithNumber("transferview_details", 3).
            TransferStatus.Pending -> TransferViewState.Pending(
                getTitleForStatusPending(),
                getDetailsForStatusRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            // This and every later non-running status pass a title, then a subtitle, then details
            // built from the not-running key.
            TransferStatus.TermsAndConditionsNotAccepted -> TransferViewState.TermsAndConditionsNotAccepted(
                getTitleForStatusTermsAndConditionsNotAccepted(),
                getSubtitleForStatusTermsAndConditionsNotAccepted(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.MandatoryEmailNotSet -> TransferViewState.MandatoryEmailNotSet(
                getTitleForStatusMandatoryEmailNotSet(),
                getSubtitleForStatusMandatoryEmailNotSet(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.Failed -> TransferViewState.Failed(
                getTitleForStatusFailed(),
                getSubtitleForStatusFailed(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            // Running is the only view state that receives state.progress, passed between size and
            // mediaType, and it has no subtitle.
            TransferStatus.Running -> TransferViewState.Running(
                getTitleForStatusRunning(),
                getDetailsForStatusRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.progress,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.NoConnection -> TransferViewState.NoConnection(
                getTitleForStatusNoConnection(),
                getSubtitleForStatusNoConnection(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.Roaming -> TransferViewState.Roaming(
                getTitleForStatusRoaming(),
                getSubtitleForStatusRoaming(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.NeedWifi -> TransferViewState.NeedWifi(
                getTitleForStatusNeedWifi(),
                getSubtitleForStatusNeedWifi(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.NeedStorage -> TransferViewState.NeedStorage(
                getTitleForStatusNeedStorage(),
                getSubtitleForStatusNeedStorage(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            // NeedStorageNoUpgrade deliberately reuses the NeedStorage title and differs only in
            // its subtitle key.
            TransferStatus.NeedStorageNoUpgrade -> TransferViewState.NeedStorageNoUpgrade(
                getTitleForStatusNeedStorage(),
                getSubtitleForStatusNeedStorageNoUpgrade(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.Paused -> TransferViewState.Paused(
                getTitleForStatusPaused(),
                getSubtitleForStatusPaused(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )

            TransferStatus.AutoPaused -> TransferViewState.AutoPaused(
                getTitleForStatusAutoPaused(),
                getSubtitleForStatusAutoPaused(),
                getDetailsForStatusNotRunning(state.itemsCount),
                state.itemInfo?.name,
                state.itemInfo?.size,
                state.itemInfo?.mediaType,
                state.itemInfo?.thumbnailPath
            )
            else -> throw IllegalArgumentException("Cannot create view state for: $state")
        }
    }

    /**
     * Called afresh on every title and subtitle lookup instead of being cached. A single
     * createViewState call for a blocked status therefore invokes it twice.
     */
    protected abstract fun getTransferTag(): String

    /**
     * Each title getter pairs a fixed per-status key with the subclass tag. This lets the
     * localization pick direction-specific wording for the same status.
     */
    private fun getTitleForStatusPending(): String = localization.getLanguageWithTag("transferview_title_pending", getTransferTag())

    private fun getTitleForStatusRunning(): String = localization.getLanguageWithTag("transferview_title_running", getTransferTag())

    private fun getTitleForStatusNoConnection(): String = localization.getLanguageWithTag("transferview_title_noconnection", getTransferTag())

    private fun getTitleForStatusRoaming(): String = localization.getLanguageWithTag("transferview_title_roaming", getTransferTag())

    private fun getTitleForStatusNeedWifi(): String = localization.getLanguageWithTag("transferview_title_needwifi", getTransferTag())

    private fun getTitleForStatusNeedStorage(): String = localization.getLanguageWithTag("transferview_title_needstorage", getTransferTag())

    private fun getTitleForStatusPaused(): String = localization.getLanguageWithTag("transferview_title_paused", getTransferTag())

    private fun getTitleForStatusFailed(): String = localization.getLanguageWithTag("transferview_title_failed", getTransferTag())

    private fun getTitleForStatusAutoPaused(): String = localization.getLanguageWithTag("transferview_title_autopaused", getTransferTag())

    /**
     * The key ends in the singular "condition", and this lookup depends on that exact spelling.
     */
    private fun getTitleForStatusTermsAndConditionsNotAccepted(): String =
        localization.getLanguageWithTag("transferview_title_terms_and_condition", getTransferTag())

    private fun getTitleForStatusMandatoryEmailNotSet(): String =
        localization.getLanguageWithTag("transferview_title_email_not_set", getTransferTag())

    /**
     * Subtitle getters follow the same key-plus-tag pattern as the titles and are used only by the
     * stopped or blocked statuses.
     */
    private fun getSubtitleForStatusNoConnection(): String = localization.getLanguageWithTag("transferview_subtitle_noconnection", getTransferTag())

    private fun getSubtitleForStatusRoaming(): String = localization.getLanguageWithTag("transferview_subtitle_roaming", getTransferTag())

    private fun getSubtitleForStatusNeedWifi(): String = localization.getLanguageWithTag("transferview_subtitle_needwifi", getTransferTag())

    private fun getSubtitleForStatusNeedStorage(): String = localization.getLanguageWithTag("transferview_subtitle_needstorage", getTransferTag())

    /**
     * Its key extends the NeedStorage subtitle key with a "_noupgrade" suffix, giving a separate
     * string under the shared title.
     */
    private fun getSubtitleForStatusNeedStorageNoUpgrade(): String =
        localization.getLanguageWithTag("transferview_subtitle_needstorage_noupgrade", getTransferTag())

    private fun getSubtitleForStatusPaused(): String = localization.getLanguageWithTag("transferview_subtitle_paused", getTransferTag())

    private fun getSubtitleForStatusFailed(): String = localization.getLanguageWithTag("transferview_subtitle_failed", getTransferTag())

    private fun getSubtitleForStatusAutoPaused(): String = localization.getLanguageWithTag("transferview_subtitle_autopaused", getTransferTag())

    private fun getSubtitleForStatusTermsAndConditionsNotAccepted(): String =
        localization.getLanguageWithTag("transferview_subtitle_terms_and_condition", getTransferTag())

    private fun getSubtitleForStatusMandatoryEmailNotSet(): String =
        localization.getLanguageWithTag("transferview_subtitle_email_not_set", getTransferTag())

    /**
     * Returns null when the count is null. Otherwise it formats the count with
     * getLanguageWithNumber, passing no tag, so the details text does not vary by transfer
     * direction. Used for Pending and Running.
     */
    private fun getDetailsForStatusRunning(count: Int?): String? =
        if (count != null) localization.getLanguageWithNumber("transferview_details", count) else null

    /**
     * Same shape as the running variant but with another key. It is used by every non-idle status
     * other than Pending and Running, including Failed, Paused and NeedStorage, not only
     * NoConnection. A count of 0 is still formatted, and only null skips the lookup.
     */
    private fun getDetailsForStatusNotRunning(count: Int?): String? =
        if (count != null) localization.getLanguageWithNumber("transferview_details_noconnection", count) else null

}
