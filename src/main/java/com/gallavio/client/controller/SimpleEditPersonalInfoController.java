/*
 * Builds the profile screen's property list from the profile kept in the configuration, and saves
 * an edited e-mail address. getPropertiesStateMap decides which property is editable.
 * getProfileProperty pairs that state with the stored value and a localized hint. hasChanges
 * compares the view's typed values with those stored values. save runs only when hasChanges finds
 * a difference: it saves the address off the main thread and re-reads the profile, then on the
 * main thread either refreshes the fields and posts a profile-updated bus message, or shows a
 * localized error under the e-mail field.
 */
package com.gallavio.client.controller;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.view.EditPersonalInfoView;
import com.gallavio.dal.email.IUserEmailRepository;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.functional.Optional;
import com.gallavio.sapi.SAPIException;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.bus.Bus;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Shows every profile property of the stored profile. Only the e-mail address can be edited: it is
 * the one property the app has a save call for (the e-mail save of the profile); the others are
 * read only.
 */
public class SimpleEditPersonalInfoController implements EditPersonalInfoController {

    private static final String TAG_LOG = "SimpleEditPersonalInfoController";

    private final EditPersonalInfoView view;
    private final ProfileHelper profileHelper;

    public SimpleEditPersonalInfoController(EditPersonalInfoView view, ProfileHelper profileHelper) {
        this.view = view;
        this.profileHelper = profileHelper;
    }

    @Override
    public SortedMap<ProfileProperty.Property, ProfileProperty.State> getPropertiesStateMap() {
        // A TreeMap keeps the properties in the enum's declaration order, and a new map is built
        // on every call, so no caller shares it with another.
        SortedMap<ProfileProperty.Property, ProfileProperty.State> states = new TreeMap<>();
        for (ProfileProperty.Property property : ProfileProperty.Property.values()) {
            // EMAIL is the only EDITABLE entry; every other property is READ_ONLY.
            states.put(property, property == ProfileProperty.Property.EMAIL
                    ? ProfileProperty.State.EDITABLE : ProfileProperty.State.READ_ONLY);
        }
        return states;
    }

    @Override
    public ProfileProperty getProfileProperty(ProfileProperty.Property property) {
        ProfileModel profile = Controller.getInstance().getConfiguration().getProfileModel();
        // With no stored profile the value is null, which hasChanges treats as an empty string.
        String value = profile != null ? profile.getPropertyValue(property) : null;
        // The hint key is built from the lower-cased enum name, so EMAIL looks up
        // profile_property_email.
        String hint = Controller.getInstance().getLocalization().getLanguage("profile_property_" + property.name().toLowerCase());
        return new ProfileProperty(getPropertiesStateMap().get(property), value, hint, Optional.empty());
    }

    @Override
    public boolean hasChanges() {
        for (ProfileProperty.Property property : getPropertiesStateMap().keySet()) {
            String typed = view.getUserProvidedValueFor(property);
            // A null means the view gives no value for this property, so it cannot count as a
            // change.
            if (typed == null) {
                continue;
            }
            String stored = getProfileProperty(property).getValue();
            // A missing stored value counts as an empty field, so an empty field over a null value
            // is no change, while any typed text over a null value is one.
            if (!typed.equals(stored == null ? "" : stored)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a changed e-mail address, reads the profile again and shows it; a refused address is
     * shown as the field's error.
     */
    @Override
    public void save() {
        if (!hasChanges()) {
            return;
        }
        // Surrounding whitespace is dropped before the address is sent.
        String address = view.getUserProvidedValueFor(ProfileProperty.Property.EMAIL).trim();
        view.removeFocusFromViews();
        IUserEmailRepository emailRepository = CompositionRoot.getUserEmailRepository(
                Controller.getInstance().getConfiguration().getAppContext());
        // The save and the profile reload run on an io thread, and the reload starts only after
        // saveEmail succeeds; both callbacks run on the main thread because they touch the view.
        emailRepository.saveEmail(address)
                .flatMap(email -> Single.fromCallable(profileHelper::getUserProfile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    view.showPropertyValidationResult(ProfileProperty.Property.EMAIL, true, null);
                    view.reloadFields();
                    // Other screens learn of the new profile through this bus message.
                    Bus.getInstance().sendMessage(new AccountSettingsScreenController.ProfileUpdatedMessage());
                }, e -> {
                    Log.error(TAG_LOG, "Cannot save the e-mail address", e);
                    // A failure of either the save or the reload lands here, and the localized
                    // error becomes the field's message.
                    view.showPropertyValidationResult(ProfileProperty.Property.EMAIL, false, errorMessage(e));
                });
    }

    private static String errorMessage(Throwable e) {
        Localization localization = Controller.getInstance().getLocalization();
        // Only a SAPIException carries a code; any other error, or a null code, falls back to the
        // generic message.
        String code = e instanceof SAPIException ? ((SAPIException) e).getCode() : null;
        // Dashes become underscores, so a code such as AB-12 looks up AB_12.
        return localization.getLanguageWithErrorCode(code != null ? code.replace('-', '_') : "generic");
    }
}
