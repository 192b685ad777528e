package com.gallavio.android.activities;

import android.app.Activity;

/**
 * The opened collection's class, which the analytics set-up names; nothing in this version opens it.
 */
public class AndroidOpenCollectionScreen extends Activity {
}
