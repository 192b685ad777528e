/*
 * Fragment with two buttons that open the WhatsApp action screen, one in backup mode and one in
 * restore mode. Each screen is started for a result with its own request code. No result handling
 * is present here.
 */
package com.gallavio.ui.whatsapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gallavio.android.activities.BasicFragment;
import com.gallavio.androidsync.R;

public class WhatsAppView extends BasicFragment {
    /**
     * Request codes passed to startActivityForResult so that a returned result can be matched to
     * the backup or the restore launch.
     */
    private static final int BACKUP_ACTION_SCREEN_REQUEST_CODE = 1002;
    private static final int RESTORE_ACTION_SCREEN_REQUEST_CODE = 1003;

    public static WhatsAppView newInstance() {
        return new WhatsAppView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_app_view, container, false);

        view.findViewById(R.id.whatsapp_backup_button).setOnClickListener(v -> handleBackup());
        view.findViewById(R.id.whatsapp_restore_button).setOnClickListener(v -> handleRestore());

        return view;
    }

    private void handleBackup() {
        // The intent is built with the hosting activity as its context, so this runs from the
        // click listener while the view is attached.
        this.startActivityForResult(WhatsAppActionScreen.WhatsAppActionScreenIntentBuilder
                .getIntentBuilderForBackup().build(getActivity()), BACKUP_ACTION_SCREEN_REQUEST_CODE);
    }

    public void handleRestore() {
        this.startActivityForResult(WhatsAppActionScreen.WhatsAppActionScreenIntentBuilder
                .getIntentBuilderForRestore().build(getActivity()), RESTORE_ACTION_SCREEN_REQUEST_CODE);
    }
}
