/*
 * Defines a closed set of storage-settings actions; each case is a stateless singleton object, so
 * an exhaustive `when` over them needs no else branch.
 */
package com.gallavio.domain.accountsettings.storage

sealed class AccountSettingsStorageAction {
    object LoadData : AccountSettingsStorageAction()
    object UpdateData : AccountSettingsStorageAction()

    object ShowSubscriptions : AccountSettingsStorageAction()

    /**
     * Cancelling a subscription is split into a start step and a separate confirm step, each its
     * own object.
     */
    object StartCancelCurrentSubscription : AccountSettingsStorageAction()

    object ConfirmCancelCurrentSubscription : AccountSettingsStorageAction()

    object StartEmptyTrash : AccountSettingsStorageAction()

    object ConfirmEmptyTrash : AccountSettingsStorageAction()
}
