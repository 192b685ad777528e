package com.gallavio.client.ui;

import android.content.Intent;

/**
 * Makes an intent start its screen on a cleared task, so back leaves the app instead of returning
 * to the screens opened before it.
 */
public class ClearStackIntentDecorator {

    public static void decorate(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
