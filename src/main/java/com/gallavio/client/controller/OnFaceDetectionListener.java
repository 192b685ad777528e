package com.gallavio.client.controller;

/**
 * Passed to PlatformFactory.launchFaceDetectionTask. The tree implements and calls no member of it.
 */
public interface OnFaceDetectionListener {
}
