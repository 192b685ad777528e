/*
 * Contract for turning a feature on or off, reported as a Completable.
 */
package com.gallavio.dal.userfeature;

import com.gallavio.features.model.Feature;

import io.reactivex.Completable;

public interface IUserFeatureActivator {
    Completable activate(Feature feature);
    Completable deactivate(Feature feature);
}
