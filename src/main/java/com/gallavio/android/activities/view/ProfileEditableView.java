/*
 * Implements a profile row the user can type into, backed by a TextInputLayout. init inflates the
 * row and keeps its field and icon; every other method reaches into those, so init has to be
 * called first. The caller adds the view from getView to its own parent.
 */
package com.gallavio.android.activities.view;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.ProfileProperty;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A profile row the user can type in: a text field with a floating hint, and an icon.
 */
public class ProfileEditableView implements ProfileViewI {

    private LinearLayout linearLayout;
    private TextInputLayout textInputLayout;
    private ImageView icon;

    @Override
    public void init(ViewGroup rootProfile) {
        // attachToRoot is false: rootProfile only supplies the layout params, and the row is not
        // added to it here.
        linearLayout = (LinearLayout) LayoutInflater
                .from(rootProfile.getContext()).inflate(R.layout.lay_editable_property, rootProfile, false);
        textInputLayout = linearLayout.findViewById(R.id.layout_editable_input);
        icon = linearLayout.findViewById(R.id.layout_editable_icon);
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    @Override
    public void setHint(String text) {
        textInputLayout.setHint(text);
    }

    @Override
    public void setText(String text) {
        textInputLayout.getEditText().setText(text);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Both flags are set, so passing false also stops the field from taking focus by touch.
        textInputLayout.getEditText().setFocusable(focusable);
        textInputLayout.getEditText().setFocusableInTouchMode(focusable);
    }

    @Override
    public void setInputType(ProfileProperty property) {
        // Every property gets plain text input.
        textInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void setIconResId(int resId) {
        icon.setImageResource(resId);
    }

    @Override
    public void setIconVisibility(int hidden) {
        // Takes a View visibility constant, such as VISIBLE or GONE, and passes it on unchanged.
        icon.setVisibility(hidden);
    }
}
