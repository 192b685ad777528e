package com.gallavio.ui.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that opens the WhatsApp screen.
 */
public class WhatsAppScreenIntentBuilder {

    public static WhatsAppScreenIntentBuilder getIntentBuilder() {
        return new WhatsAppScreenIntentBuilder();
    }

    public Intent build(Context context) {
        Intent intent = new Intent(context, WhatsAppScreen.class);
        // Started from a context that is no activity, the screen needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
