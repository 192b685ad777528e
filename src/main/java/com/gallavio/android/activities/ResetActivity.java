package com.gallavio.android.activities;

import android.app.Activity;

/**
 * The reset screen's class, which the analytics set-up names; nothing opens it.
 */
public class ResetActivity extends Activity {
}
