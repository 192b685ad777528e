package com.gallavio.platform;

import android.content.Context;

/**
 * The Android environment: the application context and the name of the application database.
 */
public class PlatformEnvironmentImpl extends PlatformEnvironment {

    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    private Context appContext;
    private String dbName;

    PlatformEnvironmentImpl() {
    }

    /**
     * Keeps the application context of the given context.
     */
    public void init(Context context, String dbName) {
        this.appContext = context.getApplicationContext();
        this.dbName = dbName;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getDbName() {
        return dbName;
    }

    @Override
    protected String getFileProviderAuthority() {
        return appContext.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX;
    }
}
