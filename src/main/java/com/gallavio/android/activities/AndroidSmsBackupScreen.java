package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallavio.android.work.snapshot.SnapshotBackupWorker;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.dal.SmsRepository;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The messages screen (SMS_BACKUP_SCREEN, the settings hub's Messages entry): how many messages
 * the phone holds, and "Back up now", which runs the snapshot backup of them at once.
 */
public class AndroidSmsBackupScreen extends BaseScreenActivity {

    private TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_backup_screen);
        setTitle(Controller.getInstance().getLocalization().getLanguage("menu_sms"));
        count = findViewById(R.id.sms_backup_count);
        findViewById(R.id.sms_backup_now).setOnClickListener(v -> backUpNow());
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
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SMS_BACKUP_SCREEN;
    }
}
