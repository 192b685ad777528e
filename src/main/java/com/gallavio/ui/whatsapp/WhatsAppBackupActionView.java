/*
 * Fragment screen that starts a WhatsApp backup and reports how it ended. onCreateView inflates
 * the layout and wires the start button and a collapsible "learn more" section. onResume asks for
 * the database modification date with an intent. render, which the base class subscribes to the
 * view model's states, runs the progress dialog, the result toast, closing and the description
 * text. Pressing start goes through the internet check and the base class's bandwidth saver
 * confirmation before BackupIntent is sent.
 */
package com.gallavio.ui.whatsapp;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gallavio.androidsync.R;
import com.gallavio.util.Log;
import com.gallavio.whatsapp.ui.WhatsAppViewIntent;
import com.gallavio.whatsapp.ui.WhatsAppViewState;

public class WhatsAppBackupActionView extends WhatsAppBaseActionView {

    private static final String TAG_LOG = WhatsAppBackupActionView.class.getSimpleName();

    private TextView description1;
    private ImageView lernmoreicon;
    private TextView learnmore;
    private LinearLayout moreinfolayout;
    private TextView learnmoreheader;

    public static WhatsAppBackupActionView newInstance() {
        return new WhatsAppBackupActionView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // super must run first because it creates the intent subject and injects the dependencies
        // that triggerIntent and startButtonClicked use.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_whats_app_backup_action_view, container, false);

        View startButton = view.findViewById(R.id.whatsapp_action_backup_start_button);
        startButton.setOnClickListener(v -> startButtonClicked());

        description1 = view.findViewById(R.id.whatsapp_action_backup_description_1);

        learnmore = view.findViewById(R.id.learnmore);
        lernmoreicon = view.findViewById(R.id.learnmoreicon);
        moreinfolayout =  view.findViewById(R.id.moreinfolayout);
        learnmoreheader = view.findViewById(R.id.moreinfolayoutheader);
        // The header is the app name, a space, and the localized header text.
        learnmoreheader.setText(getString(R.string.app_name) + " " + getString(R.string.whatsapp_action_learn_more_info_header));

        // The arrow icon and the "learn more" text both toggle the same section.
        lernmoreicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLearnMoreVisibility();
            }
        });
        learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLearnMoreVisibility();
            }
        });
        return view;
    }

    private void updateLearnMoreVisibility(){
        // The toggle works from the section's current visibility, so its first state comes from
        // the layout. The arrow points down when the section is collapsed and up when it is
        // expanded.
        if (moreinfolayout.getVisibility() == View.VISIBLE) {
            moreinfolayout.setVisibility(View.GONE);
            lernmoreicon.setImageResource(R.drawable.baseline_keyboard_arrow_down_black_24);
        } else {
            lernmoreicon.setImageResource(R.drawable.baseline_keyboard_arrow_up_black_24);
            moreinfolayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so the date refreshes after changes made while the screen was in
        // the background. The answer comes back through render.
        triggerIntent(WhatsAppViewIntent.GetWhatsAppDatabaseLastModificationDate.INSTANCE);
    }

    @Override
    public void render(WhatsAppViewState state) {
        Log.debug(TAG_LOG, state::toString);
        // The backup branches are checked in order and only one runs. showProgressDialog ignores
        // repeated running states while a dialog is open. Success and error both dismiss the
        // dialog, show a toast and finish the activity.
        if(state.isBackupRunning()) {
            showProgressDialog(getResources().getString(R.string.whatsapp_backup_inprogress));
        } else if (state.isBackupCompletedWithSuccess()) {
            dismissProgressDialog();
            showToastMessage(R.string.whatsapp_backup_completed);
            close();
        } else if (state.isBackupCompletedWithError()) {
            Log.error(TAG_LOG, () -> "Error during WhatsApp backup", state.getBackupException());

            // On error, the toast depends on whether WhatsApp is available: a generic backup error
            // if it is, "no chats found" if it is not.
            if(state.isWhatsAppAvailable()) {
                dismissProgressDialog();
                showToastMessage(R.string.whatsapp_backup_error);
            } else {
                dismissProgressDialog();
                showToastMessage(R.string.whatsapp_backup_no_chats_found);
            }

            close();
        }

        // Runs for every state, including those that just closed the screen. When WhatsApp is
        // available but no date is known yet, the text is left as it was.
        if(!state.isWhatsAppAvailable()) {
            description1.setText(R.string.whatsapp_action_backup_database_not_available);
        } else if (state.getDatabaseLastModificationDate() != null) {
            // The "${DATABASE_DATE}" placeholder becomes a numeric date with year and time,
            // formatted for the fragment's activity.
            String messaged = getResources()
                    .getString(R.string.whatsapp_action_backup_database_available)
                    .replace("${DATABASE_DATE}", DateUtils.formatDateTime(getActivity(), 
                            state.getDatabaseLastModificationDate(),
                            DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_SHOW_YEAR |
                                    DateUtils.FORMAT_NUMERIC_DATE |
                                    DateUtils.FORMAT_SHOW_TIME));
            description1.setText(messaged);
        }
    }

    private void startButtonClicked() {
        // With no connection, the base check hands the no-connection text to the display manager,
        // and nothing is sent.
        if(!isConnectedToInternet()) {
            return;
        }

        triggerActionAfterUserConfirmation(getResources().getString(R.string.whatsapp_action_backup_bws_message),
                this::triggerBackup);
    }

    /**
     * Only pushes the intent. The view model receives it through the subject that the base class
     * bound in onViewCreated.
     */
    private void triggerBackup() {
        triggerIntent(WhatsAppViewIntent.BackupIntent.INSTANCE);
    }
}
