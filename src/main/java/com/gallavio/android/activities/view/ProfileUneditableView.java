/*
 * Builds a read-only profile row from a layout holding a hint label, a value label and an icon,
 * and fills them through the ProfileViewI setters; the focus and input-type calls do nothing here.
 */
package com.gallavio.android.activities.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.ProfileProperty;

public class ProfileUneditableView implements ProfileViewI{

    private LinearLayout linearLayout;
    private TextView hintTextView;
    private TextView valueTextView;
    private ImageView icon;

    @Override
    public void init(ViewGroup rootProfile) {
        // The layout is inflated without attaching it, so the parent only supplies the context and
        // layout params, and the caller must add getView() to a container itself. init must run
        // before any setter, because all four fields stay null until then.
        linearLayout = (LinearLayout)LayoutInflater
                .from(rootProfile.getContext()).inflate(R.layout.lay_uneditable_property, rootProfile, false);
        hintTextView = linearLayout.findViewById(R.id.layout_uneditable_hint);
        valueTextView = linearLayout.findViewById(R.id.layout_uneditable_property);
        icon = linearLayout.findViewById(R.id.layout_uneditable_icon);
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    @Override
    public void setHint(String text) {
        hintTextView.setText(text);
    }

    @Override
    public void setText(String text) {
        valueTextView.setText(text);
    }

    /**
     * There is not edittext in uneditable option
     * @param focusable
     */
    @Override
    public void setFocusable(boolean focusable) {}

    /**
     * There is not edittext in uneditable option
     * @param property
     */
    @Override
    public void setInputType(ProfileProperty property) {}


    @Override
    public void setIconResId(int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant such as View.INVISIBLE, not a boolean flag, despite the
     * parameter name.
     */
    @Override
    public void setIconVisibility(int hidden) {
        icon.setVisibility(hidden);
    }
}
