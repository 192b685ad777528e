/*
 * Contract for reading user features either at once as Optional values or as Observable streams,
 * plus refreshLocalData to reload the local copy after a change.
 */
package com.gallavio.dal.userfeature;

import com.gallavio.features.model.Feature;
import com.gallavio.functional.Optional;

import io.reactivex.Observable;

import java.util.List;

public interface IUserFeatureRepository {
    Optional<List<Feature>> getFeaturesImmediate();

    Optional<Feature> getFeatureImmediate(UserFeature userFeature);

    Optional<Feature> getFeatureImmediateByName(String featureName);

    Observable<List<Feature>> getFeaturesObservable();

    Observable<Feature> getFeatureObservable(UserFeature userFeature);

    void refreshLocalData();
}
