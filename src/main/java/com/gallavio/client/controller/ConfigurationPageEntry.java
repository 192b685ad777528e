package com.gallavio.client.controller;

import android.view.View;

/**
 * One entry of the settings hub: its icon, its title and what a click on it does.
 */
public class ConfigurationPageEntry {

    public enum Icon {
        contacts,
        sms,
        call_log,
        app_list,
        whatsapp,
        settings,
        help,
        privacy,
        about
    }

    private final Icon icon;
    private final String title;
    private final View.OnClickListener onClickListener;
    private final boolean isNew;

    public ConfigurationPageEntry(Icon icon, String title, View.OnClickListener onClickListener) {
        this(icon, title, onClickListener, false);
    }

    /**
     * @param isNew whether the entry is marked as new
     */
    public ConfigurationPageEntry(Icon icon, String title, View.OnClickListener onClickListener, boolean isNew) {
        this.icon = icon;
        this.title = title;
        this.onClickListener = onClickListener;
        this.isNew = isNew;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public boolean isNew() {
        return isNew;
    }
}
