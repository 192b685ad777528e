/*
 * Shows how many bytes the space saver could free, with a button that frees them. A
 * SpaceSaverInfoMonitor fed by the pending upload and download transfer info streams that figure.
 * After a free-up the figure is computed once more directly. Both paths end in showSpace on the
 * main thread, which also enables or disables the button.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.gallavio.android.AndroidSpaceSaverController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.freeupstorage.SpaceSaverInfoMonitor;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.RXUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Frees space on the phone (EXPAND_PHONE_SCREEN_ID): shows what the space saver can free (the
 * phone's copies of items already in the cloud), kept up to date as transfers go on, and frees it.
 */
public class ExpandPhoneActivity extends BaseScreenActivity {

    private TextView space;
    private Button freeUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expand_phone);
        setTitle(R.string.expand_phone_screen_title);
        space = findViewById(R.id.expand_phone_space);
        freeUp = findViewById(R.id.expand_phone_free_up_button);
        freeUp.setText(R.string.expand_phone_screen_title);
        freeUp.setOnClickListener(v -> freeUpSpace());
        Controller controller = Controller.getInstance();
        disposables.add(new SpaceSaverInfoMonitor(PlatformFactory.getSpaceSaver(),
                controller.getPendingUploadRepository().getTransferPendingInfo(),
                controller.getPendingDownloadRepository().getTransferPendingInfo())
                .getSpaceSaverInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> showSpace(info.getSpace()), RXUtils.LOG_ERROR));
    }

    private void showSpace(long bytes) {
        Localization localization = Controller.getInstance().getLocalization();
        space.setText(localization.getLanguage("expand_phone_notification_low_space_normal_description")
                .replace("${SIZE}", MetadataItemUtils.getFileSizeAsHuman(bytes)));
        // With zero bytes there is nothing to free, so the button stays disabled; any positive
        // count, for example 1048576, enables it.
        freeUp.setEnabled(bytes > 0);
    }

    private void freeUpSpace() {
        // Disabled at once so that a second tap cannot start another free-up while this one runs.
        // Only a later showSpace with bytes above zero enables it again.
        freeUp.setEnabled(false);
        AndroidSpaceSaverController spaceSaver = (AndroidSpaceSaverController) PlatformFactory.getSpaceSaver();
        // Freeing and recomputing run one after the other on an io thread, and the fresh figure is
        // shown without waiting for the monitor. If either step throws, the error is only logged
        // and the button stays disabled.
        disposables.add(Completable.fromAction(spaceSaver::freeUpSpace)
                .andThen(io.reactivex.Single.fromCallable(spaceSaver::computeSpaceSaverInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> showSpace(info.getSpace()), RXUtils.LOG_ERROR));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.EXPAND_PHONE_SCREEN_ID;
    }
}
