package com.gallavio.android;

/**
 * The lock the application holds while it synchronizes; AppInitializer creates the one instance
 * and hands it out.
 */
public class SyncLock {
}
