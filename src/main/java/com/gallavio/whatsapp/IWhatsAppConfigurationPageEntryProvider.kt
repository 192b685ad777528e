package com.gallavio.whatsapp

import com.gallavio.client.controller.ConfigurationPageEntry

/**
 * Supplies the settings entry of the WhatsApp backup and restore.
 */
interface IWhatsAppConfigurationPageEntryProvider {
    fun createConfigurationPageEntry(): ConfigurationPageEntry
}
