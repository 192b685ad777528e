package com.gallavio.android.fragments;

/**
 * The personal info form of the account settings screen.
 */
public class CompletePersonalInfoFragment extends BasicPersonalInfoFragment {

    public boolean hasUnsavedChanges() {
        return getView() != null && getController().hasChanges();
    }
}
