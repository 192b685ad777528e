package com.gallavio.android.fragments;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.gallavio.androidsync.R;

/**
 * The personal info form of the account settings screen: the save item of its screen's edit menu
 * (menu_account_edit_personal_info) saves the changes.
 */
public class CompletePersonalInfoFragment extends BasicPersonalInfoFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_account_profile_save) {
            getController().save();
            return true;
        }
        return false;
    }

    public boolean hasUnsavedChanges() {
        return getView() != null && getController().hasChanges();
    }
}
