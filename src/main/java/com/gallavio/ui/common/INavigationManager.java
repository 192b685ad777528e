/*
 * Abstraction over starting activities from an activity, a fragment or a plain context. Callers
 * depend on this interface instead of calling framework methods directly.
 */
package com.gallavio.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface INavigationManager {
    void startActivityForResult(Activity activity, Intent intent, int requestCode);
    void startActivityForResult(Fragment fragment, Intent intent, int requestCode);
    void startActivity(Context context, Intent intent);
}
