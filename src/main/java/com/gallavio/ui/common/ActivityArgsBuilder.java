package com.gallavio.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the intent that opens an activity with the arguments subclasses put in {@link #args}.
 */
public class ActivityArgsBuilder {

    protected final Bundle args = new Bundle();
    private final Class activityClass;

    /**
     * @param _fromActivity the activity the built intent opens
     */
    protected ActivityArgsBuilder(Class _fromActivity) {
        activityClass = _fromActivity;
    }

    public Intent build(Context context) {
        return new Intent(context, activityClass).putExtras(args);
    }
}
