/*
 * Contract for one profile property row: init inflates its layout under a parent, getView returns
 * it, and the setters fill hint, value, focus, input type and icon.
 */
package com.gallavio.android.activities.view;

import android.view.View;
import android.view.ViewGroup;

import com.gallavio.client.controller.ProfileProperty;

public interface ProfileViewI {
    void init(ViewGroup rootProfileView);

    View getView();

    void setHint(String text);

    void setText(String text);

    void setFocusable(boolean focusable);

    void setInputType(ProfileProperty property);

    void setIconResId(int resId);

    void setIconVisibility(int hidden);
}
