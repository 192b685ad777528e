package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallavio.android.smsbackup.DefaultSMSAppManager;
import com.gallavio.android.widget.transfer.SingleDownloadFactory;
import com.gallavio.android.work.snapshot.SnapshotBackupWorker;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.dal.SMSEntry;
import com.gallavio.dal.SmsRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The messages screen (SMS_BACKUP_SCREEN, the settings hub's Messages entry): how many messages
 * the phone holds, and "Back up now", which runs the snapshot backup of them at once. "Restore"
 * makes the app the default SMS app, puts the messages of the account's snapshot in place of the
 * phone's, and then asks the user to give the role back.
 */
public class AndroidSmsBackupScreen extends BaseScreenActivity {

    private static final String TAG_LOG = "AndroidSmsBackupScreen";

    private TextView count;
    private DefaultSMSAppManager smsAppManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_backup_screen);
        setTitle(Controller.getInstance().getLocalization().getLanguage("menu_sms"));
        count = findViewById(R.id.sms_backup_count);
        findViewById(R.id.sms_backup_now).setOnClickListener(v -> backUpNow());
        smsAppManager = new DefaultSMSAppManager(this);
        findViewById(R.id.sms_backup_restore).setOnClickListener(v -> smsAppManager.showChangeSMSAppDisclamer());
        showCount(R.string.sms_backup_count);
    }

    private void showCount(int text) {
        disposables.add(new SmsRepository(this).getMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> count.setText(getString(text, messages.size())), RXUtils.LOG_ERROR));
    }

    private void backUpNow() {
        findViewById(R.id.sms_backup_now).setEnabled(false);
        OneTimeWorkRequest backup = OneTimeWorkRequest.from(SnapshotBackupWorker.class);
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueue(backup);
        workManager.getWorkInfoByIdLiveData(backup.getId()).observe(this, info -> {
            if (info != null && info.getState().isFinished()) {
                findViewById(R.id.sms_backup_now).setEnabled(true);
                showCount(info.getState() == WorkInfo.State.SUCCEEDED ? R.string.sms_backup_queued : R.string.sms_backup_count);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DefaultSMSAppManager.CHANGE_DEFAULT_APP_REQUEST_CODE && resultCode == RESULT_OK) {
            restore();
        }
    }

    private void restore() {
        findViewById(R.id.sms_backup_restore).setEnabled(false);
        WhatsAppBackupDownloader downloader = new WhatsAppBackupDownloader(CompositionRoot.getFilesRefreshablePlugin(),
                new SingleDownloadFactory(Controller.getInstance()), CompositionRoot.getConfiguration(),
                CompositionRoot.getBandwidthSaverController());
        disposables.add(downloader.download(SnapshotBackupWorker.SNAPSHOT_FILE_NAME)
                .map(snapshot -> {
                    try (Reader reader = new InputStreamReader(snapshot.openInputStream(), StandardCharsets.UTF_8)) {
                        return Arrays.asList(new Gson().fromJson(reader, SMSEntry[].class));
                    }
                })
                .flatMap(messages -> new SmsRepository(this).setMessages(messages).ignoreElements()
                        .toSingleDefault(messages.size()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(restored -> {
                    count.setText(getString(R.string.sms_backup_restored, restored));
                    findViewById(R.id.sms_backup_restore).setEnabled(true);
                    smsAppManager.checkAndRestoreDefaultSMSApplication();
                }, error -> {
                    Log.error(TAG_LOG, "Cannot restore the messages", error);
                    count.setText(R.string.sms_backup_restore_failed);
                    findViewById(R.id.sms_backup_restore).setEnabled(true);
                    smsAppManager.checkAndRestoreDefaultSMSApplication();
                }));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SMS_BACKUP_SCREEN;
    }
}
