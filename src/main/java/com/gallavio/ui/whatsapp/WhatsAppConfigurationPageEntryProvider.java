/*
 * Builds the settings menu entry that opens the WhatsApp screen. The entry is a
 * ConfigurationPageEntry with the WhatsApp icon, the localized "menu_whatsapp" label, and a click
 * action that starts the screen through the navigation manager. The intent is built on each click
 * through WhatsAppScreenIntentBuilder, not when the entry is created.
 */
package com.gallavio.ui.whatsapp;

import android.content.Context;
import android.content.Intent;

import com.gallavio.client.controller.ConfigurationPageEntry;
import com.gallavio.client.localization.Localization;
import com.gallavio.ui.common.INavigationManager;
import com.gallavio.whatsapp.IWhatsAppConfigurationPageEntryProvider;

import org.jetbrains.annotations.NotNull;

public class WhatsAppConfigurationPageEntryProvider
        implements IWhatsAppConfigurationPageEntryProvider {

    /**
     * Used both to build the intent and as the starting context passed to the navigation manager.
     */
    private final Context context;
    private final INavigationManager navigationManager;
    private final Localization localization;

    public WhatsAppConfigurationPageEntryProvider(Context context,
                                                  INavigationManager navigationManager,
                                                  Localization localization) {
        this.context = context;
        this.navigationManager = navigationManager;
        this.localization = localization;
    }

    @Override
    public @NotNull ConfigurationPageEntry createConfigurationPageEntry() {
        return new ConfigurationPageEntry(ConfigurationPageEntry.Icon.whatsapp,
                localization.getLanguage("menu_whatsapp"),
                view -> navigationManager.startActivity(context, createIntentForWhatsAppScreen()),
                false);
    }

    private Intent createIntentForWhatsAppScreen() {
        return WhatsAppScreenIntentBuilder
                .getIntentBuilder()
                .build(context);
    }
}
