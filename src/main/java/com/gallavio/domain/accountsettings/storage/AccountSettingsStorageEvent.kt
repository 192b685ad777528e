/*
 * Defines a closed set of storage-settings events; five are payload-free singletons, and two data
 * classes carry a value.
 */
package com.gallavio.domain.accountsettings.storage

sealed class AccountSettingsStorageEvent {
    object ShowSubscriptions : AccountSettingsStorageEvent()
    /**
     * Carries the message text; as a data class, two instances with equal text compare equal.
     */
    data class CancelSubscriptionConfirmation(val message: String) : AccountSettingsStorageEvent()
    object SubscriptionCancelled : AccountSettingsStorageEvent()
    object EmptyTrashConfirmation : AccountSettingsStorageEvent()
    object EmptyTrashSucceeded : AccountSettingsStorageEvent()
    object EmptyTrashFailed : AccountSettingsStorageEvent()
    /**
     * Wraps the Throwable, so equality follows the wrapped throwable's equals.
     */
    data class Error(val throwable: Throwable): AccountSettingsStorageEvent()
}
