package com.gallavio.android;

import android.app.Application;

/**
 * The application: hands its context to AppInitializer and initializes the app objects before
 * any activity, service or receiver runs.
 */
public class GallavioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.preInit(this);
        AppInitializer.i();
    }
}
