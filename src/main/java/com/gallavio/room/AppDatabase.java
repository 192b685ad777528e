package com.gallavio.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.gallavio.transfer.download.PendingDownload;
import com.gallavio.transfer.download.PendingDownloadDao;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadDao;

/**
 * The app's Room database: the pending upload and download queues. One instance per process.
 */
@Database(entities = {PendingUpload.class, PendingDownload.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "app_database";

    private static AppDatabase instance;

    /**
     * Main-thread queries are allowed: thumbnails, the open-item bar and the highlights screen
     * ask the queues whether an item is pending while they bind.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract PendingUploadDao pendingUploadDao();

    public abstract PendingDownloadDao pendingDownloadDao();
}
