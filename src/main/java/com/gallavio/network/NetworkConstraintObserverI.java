/*
 * Exposes the bandwidth saver setting as a NetworkConstraint to read.
 */
package com.gallavio.network;

public interface NetworkConstraintObserverI {

    NetworkConstraint getStatus();
}
