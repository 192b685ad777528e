package com.gallavio.android.activities.view;

import android.view.View;
import android.view.ViewGroup;

import com.gallavio.client.controller.ProfileProperty;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Picks the editable or uneditable row for a property and forwards every setter to it.
 */
public class ProfileView {

    private View view;
    private ProfileViewI profileViewI;

    /**
     * Set a view taking into account the isEditable property.
     * @param property The ProfileProperty where the isEditable property is defined.
     *
     */
    public ProfileView(ProfileProperty property, ViewGroup rootProfile) {
        setView(property.isEditable(), rootProfile);
    }

    /**
     * Given the isEditable property set the bases view for an editable the uneditable one.
     *
     * @param isEditable
     */
    private void setView(boolean isEditable, ViewGroup rootProfile) {
        // Chosen once from property.isEditable(); later changes to that flag do not swap the
        // implementation.
        if (isEditable) {
            profileViewI = new ProfileEditableView();
        } else {
            profileViewI = new ProfileUneditableView();
        }
        // init must run before getView, because the view only exists after inflation.
        profileViewI.init(rootProfile);
        view = profileViewI.getView();
    }

    public View getView() {
        return view;
    }

    /**
     * Get the TextInputLayout, if the implementation is based on a TextInputLayout, is not will return null
     * because there is no view for that. It can be null if the profile implementation doesn't contain an
     * inputText, for example in case of uneditable profile.
     *
     * @return A TextInputLayout if the implementation of the profile uses one.
     */
    public TextInputLayout getTextInputLayout() {
        // Only the editable row has a TextInputLayout; callers must handle null for uneditable
        // properties.
        if (profileViewI instanceof ProfileEditableView) {
            return ((ProfileEditableView)profileViewI).getTextInputLayout();
        } else {
            return null;
        }
    }

    // Methods used by view implementations that are not present in all the implementations.
    public void setHint(String hint) {
        profileViewI.setHint(hint);
    }

    public void setText(String text) {
        profileViewI.setText(text);
    }

    public void setFocusable(boolean focusable) {
        profileViewI.setFocusable(focusable);
    }

    public void setInputType(ProfileProperty property) {
        profileViewI.setInputType(property);
    }

    public void setIconResId(int resId) {
        profileViewI.setIconResId(resId);
    }

    public void setHiddenIcon() {
        // INVISIBLE rather than GONE keeps the icon's space, so hidden and visible rows stay
        // aligned.
        profileViewI.setIconResId(ProfileProperty.Property.getHiddenIcon());
        profileViewI.setIconVisibility(View.INVISIBLE);
    }
}
