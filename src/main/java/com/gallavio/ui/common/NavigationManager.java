/*
 * Forwards each call unchanged to the matching Android framework method on the given activity,
 * fragment or context. For the result variants, the outcome arrives in that same activity's or
 * fragment's onActivityResult.
 */
package com.gallavio.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class NavigationManager implements INavigationManager {
    @Override
    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Context context, Intent intent) {
        // For a non-activity context, Android expects FLAG_ACTIVITY_NEW_TASK on the intent, and
        // this method does not add it.
        context.startActivity(intent);
    }
}
