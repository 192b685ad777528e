package com.gallavio.dal;

import com.gallavio.dal.userfeature.IUserFeatureActivator;
import com.gallavio.dal.userfeature.IUserFeatureRepository;
import com.gallavio.dal.userfeature.UserFeatureActivator;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.features.model.Feature;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The face recognition user feature: its state, and turning it on once the user consents.
 */
public class FaceFeatureCompat {

    /** The name the server lists the face recognition feature under. */
    public static final String FACE_FEATURE_NAME = "faces";

    private IUserFeatureRepository userFeatureRepository;
    private IUserFeatureActivator userFeatureActivator;

    /**
     * The face feature as the server lists it among the user features; a server that lists none
     * gives a feature without status.
     */
    public Observable<Feature> getFaceFeature() {
        return getUserFeatureRepository().getFeaturesObservable()
                .map(features -> {
                    for (Feature feature : features) {
                        if (FACE_FEATURE_NAME.equals(feature.getName())) {
                            return feature;
                        }
                    }
                    return new Feature(FACE_FEATURE_NAME, null, null);
                });
    }

    /**
     * Asks the server to activate the face feature, then refreshes the user features.
     */
    public Completable activateFaceFeature() {
        return getUserFeatureActivator()
                .activate(new Feature(FACE_FEATURE_NAME, Feature.Status.ACTIVATING, null))
                .doOnComplete(() -> getUserFeatureRepository().refreshLocalData());
    }

    private IUserFeatureRepository getUserFeatureRepository() {
        if (userFeatureRepository == null) {
            userFeatureRepository = UserFeatureRepository.getNewInstance();
        }
        return userFeatureRepository;
    }

    private IUserFeatureActivator getUserFeatureActivator() {
        if (userFeatureActivator == null) {
            userFeatureActivator = UserFeatureActivator.getNewInstance();
        }
        return userFeatureActivator;
    }
}
