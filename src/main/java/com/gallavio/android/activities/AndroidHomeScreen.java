package com.gallavio.android.activities;

import android.app.Activity;

/**
 * The home screen's class, which the analytics set-up names; home is shown by {@link AndroidMainScreen}.
 */
public class AndroidHomeScreen extends Activity {
}
