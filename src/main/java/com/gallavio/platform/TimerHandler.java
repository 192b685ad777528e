package com.gallavio.platform;

/**
 * Runs the application's timed work on the platform; PlatformFactory hands out the one instance.
 */
public interface TimerHandler {
}
