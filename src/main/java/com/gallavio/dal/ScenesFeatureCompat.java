/*
 * Decides the scenes feature status from the server's SAPI version. Servers at or above a minimum
 * version, or whose version is unknown, report it through the user feature repository, while older
 * servers are treated as always having scenes active. The repository is created lazily unless one
 * is injected with withUserFeatureRepository.
 */
package com.gallavio.dal;

import com.gallavio.client.controller.Controller;
import com.gallavio.dal.userfeature.IUserFeatureRepository;
import com.gallavio.dal.userfeature.UserFeature;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.features.model.Feature;
import com.gallavio.util.Version;

import io.reactivex.Observable;

public class ScenesFeatureCompat {

    private static final String SCENES_AS_USER_FEATURE_SERVER_SAPI_MIN_VERSION = "20.0.1-SNAPSHOT";
    private IUserFeatureRepository userFeatureRepository;

    public Observable<Feature.Status> getScenesFeatureStatus() {

        if(isServerSupportsScenesInUserFeatures()) {
            // If the repository emits no scenes feature at all, the status falls back to
            // NOTACTIVATABLE.
            return getUserFeatureRepository().getFeatureObservable(UserFeature.SCENES)
                    .map(f -> f.getStatus())
                    .defaultIfEmpty(Feature.Status.NOTACTIVATABLE);
        } else {
            return Observable.just(Feature.Status.ACTIVE);
        }
    }

    private IUserFeatureRepository getUserFeatureRepository() {
        if(userFeatureRepository == null) {
            userFeatureRepository = UserFeatureRepository.getNewInstance();
        }
        return userFeatureRepository;
    }

    private boolean isServerSupportsScenesInUserFeatures() {
        String serverVersion = Controller.getInstance().getConfiguration().getSystemInformationModel().getSapiVersion();
        if("SAPI_VERSION_UNKNOWN".equals(serverVersion)) {
            // unknown server version: assume support
            return true;
        }
        // Equal versions count as supported; only a server version that Version orders below the
        // minimum returns false.
        return Version.fromString(serverVersion).compareTo(Version.fromString(SCENES_AS_USER_FEATURE_SERVER_SAPI_MIN_VERSION))<0 ? false : true;
    }

    ScenesFeatureCompat withUserFeatureRepository(IUserFeatureRepository userFeatureRepository) {
        this.userFeatureRepository = userFeatureRepository;

        return this;
    }
}
