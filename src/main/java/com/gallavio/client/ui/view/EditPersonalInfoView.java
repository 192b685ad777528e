package com.gallavio.client.ui.view;

import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.client.ui.Screen;

/**
 * A form showing the user's profile properties, one row per property.
 */
public interface EditPersonalInfoView {

    void removeFocusFromViews();

    /**
     * The value the user typed for an editable property; null for a property the form does not
     * edit.
     */
    String getUserProvidedValueFor(ProfileProperty.Property property);

    void showPropertyValidationResult(ProfileProperty.Property property, boolean isValid, String errorMessage);

    void reloadFields();

    Screen getScreen();
}
