package com.gallavio.platform;

/**
 * The environment the platform services run in, one per process. The Android one is
 * PlatformEnvironmentImpl, which the application initializes at start.
 */
public abstract class PlatformEnvironment {

    private static PlatformEnvironment instance;

    public static synchronized PlatformEnvironment getInstance() {
        if (instance == null) {
            instance = new PlatformEnvironmentImpl();
        }
        return instance;
    }

    /**
     * The authority of the application's FileProvider, the one declared in the manifest.
     */
    public static String getFileProviderAuthorityString() {
        return getInstance().getFileProviderAuthority();
    }

    protected abstract String getFileProviderAuthority();
}
