/*
 * Fragment screen that restores WhatsApp chats from a backup file the user picks. After the
 * internet check and the bandwidth saver confirmation, the start button opens the pick-items
 * screen for one "chats.wabk" file through the display manager. The chosen item's id comes back in
 * onActivityResult, is turned into a metadata Tuple from the files plugin's table, and is sent to
 * the view model as a RestoreIntent. render answers the restore states with a progress dialog, a
 * toast and closing the activity.
 */
package com.gallavio.ui.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.gallavio.android.activities.AndroidPickItemsFromSource;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ExtensionsFilter;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.whatsapp.ui.WhatsAppViewIntent;
import com.gallavio.whatsapp.ui.WhatsAppViewState;

import java.util.HashMap;

public class WhatsAppRestoreActionView extends WhatsAppBaseActionView {

    private static final String TAG_LOG = WhatsAppRestoreActionView.class.getSimpleName();

    /**
     * Links the picker request in triggerRestore to the check in onActivityResult. Results with
     * any other code are ignored.
     */
    private static final int PICK_BACKUP_REQUEST_CODE = 1001;

    /**
     * Supplies the metadata table used to turn a picked item id into a Tuple.
     */
    private RefreshablePlugin filesPlugin;
    private DisplayManager displayManager;

    public static WhatsAppRestoreActionView newInstance() {
        return new WhatsAppRestoreActionView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_whats_app_restore_action_view, container, false);

        View startButton = view.findViewById(R.id.whatsapp_action_restore_start_button);
        startButton.setOnClickListener(v -> startButtonClicked());

        // Set after super, so this class's own displayManager field, separate from the base
        // class's, is ready before any click.
        injectDependencies();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for the picker request are handled. Only the first id in RESULT_ITEM_IDS
        // is used, since the picker is set to a single item. A missing array or a lookup that
        // returns null sends no intent.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_BACKUP_REQUEST_CODE) {
                if(data.getExtras() != null) {
                    long[] items = data.getExtras().getLongArray(AndroidPickItemsFromSource.RESULT_ITEM_IDS);
                    Tuple item = null;
                    if(items != null) {
                        item = MediaMetadataUtils.retrieveItemTuple(items[0], filesPlugin.getMetadataTable());
                    }
                    if(item != null) {
                        triggerIntent(new WhatsAppViewIntent.RestoreIntent(item));
                    }
                }
            }
        }
    }

    @Override
    public void render(WhatsAppViewState state) {
        // Only the restore flags are looked at. Running keeps a single progress dialog. Success
        // and error both dismiss it, show a toast and finish the activity.
        if(state.isRestoreRunning()) {
            showProgressDialog(getResources().getString(R.string.whatsapp_restore_inprogress));
        } else if (state.isRestoreCompletedWithSuccess()) {
            dismissProgressDialog();
            showToastMessage(R.string.whatsapp_restore_completed);
            close();
        } else if (state.isRestoreCompletedWithError()) {
            Log.error(TAG_LOG, () -> "Error during WhatsApp restore", state.getRestoreException());
            dismissProgressDialog();
            showToastMessage(R.string.whatsapp_restore_error);
            close();
        }
    }

    private void injectDependencies() {
        displayManager = CompositionRoot.getDisplayManager();
        filesPlugin = CompositionRoot.getFilesRefreshablePlugin();
    }


    private void startButtonClicked() {
        if(!isConnectedToInternet()) {
            return;
        }

        triggerActionAfterUserConfirmation(getResources().getString(R.string.whatsapp_action_restore_bws_message),
                this::triggerRestore);
    }

    private void triggerRestore() {
        AndroidPickItemsFromSource.Config config = new AndroidPickItemsFromSource.Config();
        config.isSingleItem = true;
        config.doneActionMessage = getResources().getString(R.string.whatsapp_pick_backup_action);
        final String pageTitle = getResources().getString(R.string.whatsapp_pick_backup_title);
        final String pageTitleSelected = getResources().getString(R.string.whatsapp_pick_backup_title_selected);
        // The title depends on the selection count: 0 selected shows pageTitle, and 1 shows
        // pageTitleSelected.
        config.pageTitleSupplier = (selected) -> selected != 0 ? pageTitleSelected : pageTitle;
        // Limits the picker to files named "chats.wabk".
        config.extensionsFilter = new ExtensionsFilter("", 0, "chats.wabk");

        // Shown by the picker when no matching backup exists.
        config.emptyViewTitle = getResources().getString(R.string.whatsapp_pick_backup_empty_title);
        config.emptyViewMessage = getResources().getString(R.string.whatsapp_pick_backup_empty_message);
        config.emptyViewIcon = R.drawable.empty_backup;

        HashMap<String, Object> properties = new HashMap<>();
        // The picker reads its config and the refreshable plugin id from these property keys.
        properties.put(AndroidPickItemsFromSource.REQUEST_CONFIG, config);
        properties.put(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, 256);

        // Passing this fragment and PICK_BACKUP_REQUEST_CODE is what pairs the picker's result
        // with the check in onActivityResult.
        displayManager.showScreenForResult(Controller.ScreenID.PICK_ITEMS_FROM_SOURCE_SCREEN_ID,
                properties,
                PICK_BACKUP_REQUEST_CODE,
                this);
    }
}
