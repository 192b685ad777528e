package com.gallavio.ui.whatsapp;

import android.os.Bundle;

import com.gallavio.ui.common.BasicFragmentActivity;

/**
 * The WhatsApp screen: the backup and restore buttons of {@link WhatsAppView}.
 */
public class WhatsAppScreen extends BasicFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WhatsAppView.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
