/*
 * Builds a personal-info form at runtime from what the edit controller reports. A sorted map of
 * properties is fetched lazily and cached. One ProfileView per key is created, bound and appended
 * in key order. Editable fields' input layouts are indexed by property, so the controller can read
 * user input and show validation errors on them. reloadFields drops both caches and rebuilds the
 * form on the UI thread.
 */
package com.gallavio.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallavio.android.activities.BasicFragment;
import com.gallavio.android.activities.view.ProfileView;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.EditPersonalInfoController;
import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.client.controller.SimpleEditPersonalInfoController;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.EditPersonalInfoView;
import com.gallavio.domain.profile.ProfileHelper;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

public class BasicPersonalInfoFragment extends BasicFragment implements EditPersonalInfoView {

    /**
     * Holds only editable properties. Lookups for read-only ones return null, so their input reads
     * back as null and their validation results are ignored.
     */
    private Map<ProfileProperty.Property, TextInputLayout> propertyViewMap = new HashMap<>();
    private ViewGroup propertyContainer;
    /**
     * Null means not fetched yet. reloadFields resets it to force a refetch.
     */
    private SortedMap<ProfileProperty.Property, ProfileProperty.State> propertyStateMap = null;
    /**
     * Created at construction, using the Controller singleton.
     */
    protected EditPersonalInfoController editPersonalInfoController = new SimpleEditPersonalInfoController(this, new ProfileHelper(Controller.getInstance()));

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fraeditpersonalinfo, container, false);
    }

    private SortedMap<ProfileProperty.Property, ProfileProperty.State> getPropertyStateMap() {
        // Fetched once from the controller and reused until reloadFields clears it.
        if(propertyStateMap == null) {
            this.propertyStateMap = editPersonalInfoController.getPropertiesStateMap();
        }
        return propertyStateMap;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        propertyContainer = view.findViewById(R.id.edit_personal_info_property_container);
        appendFields();
    }

    private void appendFields() {
        SortedMap<ProfileProperty.Property, ProfileProperty.State> propertyStateMap = getPropertyStateMap();

        Map<ProfileProperty.Property, ProfileProperty> infoList = getInfoList(propertyStateMap);
        // The sorted key order of this map sets the order of fields on screen.
        for (ProfileProperty.Property key : propertyStateMap.keySet()) {
            ProfileProperty value = infoList.get(key);
            ProfileView profileView = new ProfileView(value, propertyContainer);

            // Read-only fields are still shown, but they are not indexed for input or errors.
            if (value.isEditable()) {
                propertyViewMap.put(key, profileView.getTextInputLayout());
            }


            boundView(profileView, value );
            propertyContainer.addView(profileView.getView());
        }
    }

    private void boundView(ProfileView profileView, ProfileProperty value ){
        profileView.setHint(value.getHint());
        profileView.setText(value.getValue());
        profileView.setFocusable(value.isEditable());
        profileView.setInputType(value);
        // An icon is set only when present. Otherwise the else branch below hides the icon slot.
        value.getIconResId().ifPresent(profileView::setIconResId);


        if(!value.getIconResId().isPresent()){
            profileView.setHiddenIcon();
        }

    }

    @Override
    public void removeFocusFromViews(){
        Activity activity = getActivity();
        // Moves focus to a layout in the hosting activity, pulling it off the fields. That id must
        // exist in the activity's layout.
        activity.findViewById(R.id.account_settings_main_layout).requestFocus();
    }

    private TextInputLayout getView(ProfileProperty.Property property) {
        return propertyViewMap.get(property);
    }

    private Map<ProfileProperty.Property, ProfileProperty> getInfoList(SortedMap<ProfileProperty.Property, ProfileProperty.State> propertyStateMap) {
        // One controller lookup per key, keyed the same way as the state map.
        Map<ProfileProperty.Property, ProfileProperty> infoMap = new HashMap<>();
        for(ProfileProperty.Property key : propertyStateMap.keySet()) {
            infoMap.put(key, editPersonalInfoController.getProfileProperty(key));
        }
        return infoMap;
    }

    @Override
    public String getUserProvidedValueFor(ProfileProperty.Property property) {
        TextInputLayout textInputLayout = getView(property);
        return textInputLayout != null ? textInputLayout.getEditText().getText().toString() : null;
    }

    @Override
    public void showPropertyValidationResult(ProfileProperty.Property property, boolean isValid, String errorMessage) {
        TextInputLayout textInputLayout = getView(property);
        if(textInputLayout !=null) {
            // Valid input clears the error state. The message is set only when the input is
            // invalid.
            textInputLayout.setErrorEnabled(!isValid);
            if(!isValid) {
                textInputLayout.setError(errorMessage);
            }
        }
    }

    @Override
    public void reloadFields() {
        // Caches are cleared before posting, so appendFields fetches fresh states. View changes
        // are posted to the UI thread.
        propertyStateMap = null;
        propertyViewMap.clear();
        getActivity().runOnUiThread(() -> {
                propertyContainer.removeAllViews();
                appendFields();
        });
    }

    @Override
    public Screen getScreen() {
        // The hosting activity must implement Screen for this cast to succeed.
        return (Screen) getActivity();
    }

    public EditPersonalInfoController getController() {
        return editPersonalInfoController;
    }
}
