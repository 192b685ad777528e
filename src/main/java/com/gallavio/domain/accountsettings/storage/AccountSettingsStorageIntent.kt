/*
 * Defines a closed set of storage-settings intents; all seven are singleton objects with no data,
 * so an exhaustive `when` over them needs no else branch.
 */
package com.gallavio.domain.accountsettings.storage

sealed class AccountSettingsStorageIntent {
    object Load : AccountSettingsStorageIntent()
    object Update : AccountSettingsStorageIntent()
    object UpgradeButtonClick: AccountSettingsStorageIntent()
    object StartCancelCurrentSubscription: AccountSettingsStorageIntent()
    object ConfirmCancelCurrentSubscription: AccountSettingsStorageIntent()
    object StartEmptyTrash: AccountSettingsStorageIntent()
    object ConfirmEmptyTrash: AccountSettingsStorageIntent()
}
