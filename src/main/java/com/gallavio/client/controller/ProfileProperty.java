package com.gallavio.client.controller;

import com.gallavio.androidsync.R;
import com.gallavio.functional.Optional;

/**
 * One row of the personal info page: which profile property it is, its value and hint, whether
 * the user may edit it, and its icon if it has one.
 */
public class ProfileProperty {

    /**
     * The properties of a user profile.
     */
    public enum Property {
        USERID,
        FIRSTNAME,
        LASTNAME,
        EMAIL,
        PHONENUMBER;

        /**
         * The icon a row without its own icon gets (kept invisible), so that every row is aligned.
         */
        public static int getHiddenIcon() {
            return R.drawable.ic_profile_email_valid;
        }
    }

    /**
     * How a property is shown on the personal info page.
     */
    public enum State {
        EDITABLE,
        READ_ONLY
    }

    private final State state;
    private final String value;
    private final String hint;
    private final Optional<Integer> iconResId;

    public ProfileProperty(State state, String value, String hint, Optional<Integer> iconResId) {
        this.state = state;
        this.value = value;
        this.hint = hint;
        this.iconResId = iconResId;
    }

    public boolean isEditable() {
        return state == State.EDITABLE;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }

    public Optional<Integer> getIconResId() {
        return iconResId;
    }
}
