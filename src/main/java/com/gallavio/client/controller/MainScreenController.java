package com.gallavio.client.controller;

import com.gallavio.client.customization.Customization;

/**
 * Keeps which widget the main screen shows: the one an intent asks for (MainScreen.EXTRA_WIDGET_ID,
 * as a WidgetId or its name), else the customization's default.
 */
public class MainScreenController {

    public enum WidgetId {
        HIGHLIGHT_WIDGET,
        GALLERY_WIDGET,
        MUSIC_WIDGET,
        FILES_WIDGET
    }

    private final Customization customization;
    private WidgetId selectedWidgetId;

    public MainScreenController(Customization customization) {
        this.customization = customization;
    }

    /**
     * @param requested the value of the EXTRA_WIDGET_ID extra, or null
     */
    public WidgetId getRequestedWidgetId(Object requested) {
        if (requested instanceof WidgetId) {
            return (WidgetId) requested;
        }
        if (requested instanceof String) {
            for (WidgetId widgetId : WidgetId.values()) {
                if (widgetId.name().equals(requested)) {
                    return widgetId;
                }
            }
        }
        return customization.getHomeDefaultWidgetId();
    }

    public void selectWidget(WidgetId widgetId) {
        selectedWidgetId = widgetId;
    }

    public WidgetId getSelectedWidgetId() {
        return selectedWidgetId;
    }
}
