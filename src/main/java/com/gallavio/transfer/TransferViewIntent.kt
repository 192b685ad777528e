package com.gallavio.transfer

import java.io.Serializable

/**
 * What the transfer card or notification asks for. Serializable: the notification's actions carry
 * it as an extra to their broadcast receivers.
 */
sealed class TransferViewIntent : Serializable

object PauseIntent : TransferViewIntent()

object PlayIntent : TransferViewIntent()

object ForcePlayIntent : TransferViewIntent()

object RetryIntent : TransferViewIntent()

object GetStorageIntent : TransferViewIntent()

object ChangeSettingsIntent : TransferViewIntent()
