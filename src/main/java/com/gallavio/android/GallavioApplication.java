package com.gallavio.android;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * The application: initializes WorkManager and the analytics, hands its context to AppInitializer
 * and initializes the app objects before any activity, service or receiver runs.
 */
public class GallavioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initWorkManager();
        AnalyticsInitializer.Companion.init(this);
        AppInitializer.preInit(this);
        AppInitializer.i();
    }

    /**
     * Once per process: a host that creates the application again in the same process (the tests'
     * Robolectric) finds WorkManager already there.
     */
    private void initWorkManager() {
        try {
            WorkManager.getInstance(this);
        } catch (IllegalStateException notInitialized) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
    }
}
