package com.gallavio.client.controller;

import java.util.SortedMap;

/**
 * Gives a personal info form its properties: which ones are shown, in what order, and whether
 * each can be edited.
 */
public interface EditPersonalInfoController {

    SortedMap<ProfileProperty.Property, ProfileProperty.State> getPropertiesStateMap();

    ProfileProperty getProfileProperty(ProfileProperty.Property property);

    /**
     * True when the user typed, for an editable property, a value other than the stored one.
     */
    boolean hasChanges();

    /**
     * Saves what the user changed.
     */
    void save();
}
