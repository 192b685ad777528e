/*
 * Immutable state holding storage quota text, a usage percentage, visibility flags and optional
 * active and inactive subscription details, whose defaults give an empty starting instance.
 */
package com.gallavio.domain.accountsettings.storage

import com.gallavio.functional.Optional

data class AccountSettingsStorageViewState(
    val loading: Boolean = false,
    val subscriptionSize: String = "",
    val subscriptionPercentage: Int = 0,
    val progressVisible: Boolean = false,
    val subscriptionSizeUsed: String = "",
    val subscriptionTrashUsed: String = "",
    val upgradeVisible: Boolean = false,
    val terminateVisible: Boolean = false,
    val activeSubscription: Optional<SubscriptionViewState> = Optional.empty(),
    val unactiveSubscription: Optional<SubscriptionViewState> = Optional.empty(),
    val terminateStatusMessage: Optional<String> = Optional.empty(),
) {

    /**
     * Returns a copy with only the loading flag set to true; every other field keeps its current
     * value.
     */
    fun loading() = copy(loading = true)

    data class SubscriptionViewState(
        val isActive: Boolean,
        val title: String,
        val expiration: Optional<String>
    )

    companion object {
        fun default() = AccountSettingsStorageViewState()
    }
}
