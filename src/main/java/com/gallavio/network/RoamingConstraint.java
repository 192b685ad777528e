package com.gallavio.network;

/**
 * The roaming saver setting: ON lets transfers run while roaming, OFF holds them.
 */
public enum RoamingConstraint {
    ON,
    OFF
}
