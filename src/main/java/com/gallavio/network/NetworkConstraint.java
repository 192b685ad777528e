package com.gallavio.network;

/**
 * The bandwidth saver setting: transfer on any network, only on Wi-Fi, or large items only on
 * Wi-Fi.
 */
public enum NetworkConstraint {
    ANY,
    WIFI_ONLY,
    WIFI_ONLY_LARGE_ITEMS
}
