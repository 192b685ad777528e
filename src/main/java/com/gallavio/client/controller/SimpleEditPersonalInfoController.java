package com.gallavio.client.controller;

import com.gallavio.client.ui.view.EditPersonalInfoView;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.functional.Optional;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Shows every profile property of the stored profile, read only: nothing in the app saves an
 * edited profile from this form.
 */
public class SimpleEditPersonalInfoController implements EditPersonalInfoController {

    private final EditPersonalInfoView view;
    private final ProfileHelper profileHelper;

    public SimpleEditPersonalInfoController(EditPersonalInfoView view, ProfileHelper profileHelper) {
        this.view = view;
        this.profileHelper = profileHelper;
    }

    @Override
    public SortedMap<ProfileProperty.Property, ProfileProperty.State> getPropertiesStateMap() {
        SortedMap<ProfileProperty.Property, ProfileProperty.State> states = new TreeMap<>();
        for (ProfileProperty.Property property : ProfileProperty.Property.values()) {
            states.put(property, ProfileProperty.State.READ_ONLY);
        }
        return states;
    }

    @Override
    public ProfileProperty getProfileProperty(ProfileProperty.Property property) {
        ProfileModel profile = Controller.getInstance().getConfiguration().getProfileModel();
        String value = profile != null ? profile.getPropertyValue(property) : null;
        String hint = Controller.getInstance().getLocalization().getLanguage("profile_property_" + property.name().toLowerCase());
        return new ProfileProperty(getPropertiesStateMap().get(property), value, hint, Optional.empty());
    }

    @Override
    public boolean hasChanges() {
        for (ProfileProperty.Property property : getPropertiesStateMap().keySet()) {
            String typed = view.getUserProvidedValueFor(property);
            if (typed == null) {
                continue;
            }
            String stored = getProfileProperty(property).getValue();
            if (!typed.equals(stored == null ? "" : stored)) {
                return true;
            }
        }
        return false;
    }
}
