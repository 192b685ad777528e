/*
 * Defines a closed set of storage-settings results: one data snapshot, several singleton outcomes,
 * a cancel-start case holding an optional plan, an error wrapper and a loading marker.
 */
package com.gallavio.domain.accountsettings.storage

import com.gallavio.client.account.AccountQuota
import com.gallavio.client.account.SubscriptionInfo
import com.gallavio.functional.Optional
import com.gallavio.subscription.model.Plan

sealed class AccountSettingsStorageResult {

    /**
     * Bundles quota, plans, current subscription, history and two visibility flags in one value,
     * so data-class equality compares all six fields.
     */
    data class DataAvailable(
        val accountQuota: AccountQuota,
        val plans: List<Plan>,
        val currentSubscription: SubscriptionInfo,
        val subscriptionHistory: List<SubscriptionInfo>,
        val upgradeVisible: Boolean,
        val terminateVisible: Boolean
    ) : AccountSettingsStorageResult()

    object ShowSubscriptions : AccountSettingsStorageResult()
    object SubscriptionCancelled : AccountSettingsStorageResult()
    object EmptyTrashConfirmation : AccountSettingsStorageResult()
    object EmptyTrashSucceeded : AccountSettingsStorageResult()
    object EmptyTrashFailed : AccountSettingsStorageResult()

    /**
     * The plan is wrapped in Optional, so this case may carry no plan at all.
     */
    data class StartCancelSubscription(val plan: Optional<Plan>) : AccountSettingsStorageResult()
    data class Error(val throwable: Throwable) : AccountSettingsStorageResult()

    object Loading: AccountSettingsStorageResult()


}
