/*
 * Exposes the roaming saver setting as a RoamingConstraint to read.
 */
package com.gallavio.network;

public interface RoamingConstraintObserverI {

    RoamingConstraint getStatus();
}
