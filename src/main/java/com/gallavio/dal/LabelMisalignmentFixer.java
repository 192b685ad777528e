package com.gallavio.dal;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.Labels;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Aligns the item count kept for each local label ("item_count") with the count the server has for it.
 */
public class LabelMisalignmentFixer {

    private static final String TAG_LOG = "LabelMisalignmentFixer";
    static final String UNIQUE_WORK_NAME = "LabelCountCheckUniqueWorkName";

    private final Labels labels;
    private final LabelRepository labelRepository;
    private final Configuration configuration;

    public LabelMisalignmentFixer(Labels labels, LabelRepository labelRepository, Configuration configuration) {
        this.labels = labels;
        this.labelRepository = labelRepository;
        this.configuration = configuration;
    }

    /**
     * For each label not deleted, asks the server its count and stores it where it differs. Nothing
     * is checked while no user is signed in. A label the server answers no count for keeps its own.
     */
    public void checkLabelsCount() throws Exception {
        if (configuration.isCredentialsCheckPending()) {
            return;
        }
        Table table = labels.getTable();
        table.open();
        QueryResult result = null;
        try {
            result = table.query();
            while (result.hasMoreElements()) {
                Tuple label = result.nextElement();
                if (label.getLongFieldOrDefault(label.getColIndexOrThrow("deleted"), 0L) != 0L) {
                    continue;
                }
                String guid = label.getStringField(label.getColIndexOrThrow("guid"));
                Integer remoteCount = labelRepository.getRemoteCount(guid);
                long localCount = label.getLongFieldOrDefault(label.getColIndexOrThrow("item_count"), 0L);
                if (remoteCount != null && remoteCount != localCount) {
                    Log.info(TAG_LOG, () -> "Label " + guid + " count " + localCount + " -> " + remoteCount);
                    Tuple update = table.createNewRow(label.getKey());
                    update.setField(update.getColIndexOrThrow("item_count"), remoteCount.longValue());
                    table.update(update, false);
                }
            }
        } finally {
            try {
                if (result != null) {
                    result.close();
                }
            } finally {
                table.close();
            }
        }
    }

    /**
     * A daily check while connected; KEEP leaves a check already scheduled as it is.
     */
    public void scheduleCheckJob(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(LabelCountCheckWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
