/*
 * Each intent builder holds one Action and puts it into the intent as a serializable extra. On
 * first creation, onCreate reads the Action back and adds the matching fragment over the whole
 * content area. Up navigation simply finishes the screen.
 */
package com.gallavio.ui.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gallavio.ui.common.BasicFragmentActivity;

/**
 * The screen of one WhatsApp action: {@link WhatsAppBackupActionView} or
 * {@link WhatsAppRestoreActionView}, as the intent says.
 */
public class WhatsAppActionScreen extends BasicFragmentActivity {

    /**
     * The key shared by build and onCreate.
     */
    private static final String EXTRA_ACTION = "WHATSAPP_ACTION";

    public enum Action {
        BACKUP,
        RESTORE
    }

    public static class WhatsAppActionScreenIntentBuilder {
        private final Action action;

        private WhatsAppActionScreenIntentBuilder(Action action) {
            this.action = action;
        }

        public static WhatsAppActionScreenIntentBuilder getIntentBuilderForBackup() {
            return new WhatsAppActionScreenIntentBuilder(Action.BACKUP);
        }

        public static WhatsAppActionScreenIntentBuilder getIntentBuilderForRestore() {
            return new WhatsAppActionScreenIntentBuilder(Action.RESTORE);
        }

        public Intent build(Context context) {
            // The enum is Serializable, so it travels as a serializable extra and comes back
            // through getSerializableExtra.
            return new Intent(context, WhatsAppActionScreen.class).putExtra(EXTRA_ACTION, action);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment already there.
        if (savedInstanceState == null) {
            Action action = (Action) getIntent().getSerializableExtra(EXTRA_ACTION);
            // Any value but RESTORE, including a missing extra (null), shows the backup view.
            Fragment fragment = action == Action.RESTORE
                    ? WhatsAppRestoreActionView.newInstance()
                    : WhatsAppBackupActionView.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whatever screen started this one, without looking up a parent
        // activity.
        finish();
        return true;
    }
}
