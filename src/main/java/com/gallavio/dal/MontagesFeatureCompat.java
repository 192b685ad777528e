package com.gallavio.dal;

import com.gallavio.client.configuration.SystemInformationModel;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.dal.userfeature.IUserFeatureRepository;
import com.gallavio.dal.userfeature.UserFeature;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.features.model.Feature;
import com.gallavio.util.Log;
import com.gallavio.util.Version;

import io.reactivex.Observable;

public class MontagesFeatureCompat {

    private static final String TAG_LOG = MontagesFeatureCompat.class.getSimpleName();

    private static final String MONTAGE_AS_USER_FEATURE_SERVER_SAPI_MIN_VERSION = "20";

    private IUserFeatureRepository userFeatureRepository;

    public Observable<Boolean> isMontageFeatureSupported() {
        if(isServerSupportsMontageInUserFeatures()){
            // defaultIfEmpty makes the result false when no feature is emitted.
            return getUserFeatureRepository().getFeatureObservable(UserFeature.MONTAGES)
                    .map(userFeature -> userFeature.getStatus() == Feature.Status.ACTIVE)
                    .defaultIfEmpty(false);
        }

        // Stays false unless one of the checks below passes; the checks run in order and the first
        // success ends them.
        boolean isSupported = false;
        SystemInformationModel systemInformationModel
                = Controller.getInstance().getConfiguration().getSystemInformationModel();
        try {
            if (ServerCaps.featureFromServer(UserFeature.MONTAGES.getFeatureName())
                    .test(systemInformationModel)) {
                isSupported = true;
            }
            else  if (ServerCaps.atLeast(Version.fromString("19.0.0"))
                    .test(systemInformationModel)
                    && ServerCaps.lessThan(Version.fromString("19.0.0.7"))
                    .test(systemInformationModel)) {
                isSupported = true;
            }
            else  if (ServerCaps.atLeast(Version.fromString("19.5.0"))
                    .test(systemInformationModel)
                    && ServerCaps.lessThan(Version.fromString("19.5.1.2"))
                    .test(systemInformationModel)) {
                isSupported = true;
            }
        } catch (Exception e) {
            // Any exception from parsing or testing versions is logged and gives false, because
            // isSupported is set only after a check returns true.
            Log.error(TAG_LOG, "error checking server caps", e);
        }
        return Observable.just(isSupported);
    }

    /**
     * Created on first use unless a repository was injected.
     */
    private IUserFeatureRepository getUserFeatureRepository() {
        if(userFeatureRepository == null){
            userFeatureRepository = UserFeatureRepository.getNewInstance();
        }
        return userFeatureRepository;
    }

    private boolean isServerSupportsMontageInUserFeatures() {
         String sapiVersion = Controller.getInstance().getConfiguration()
                 .getSystemInformationModel().getSapiVersion();
         // The marker string is caught before parsing, so it never reaches Version.fromString.
         if("SAPI_VERSION_UNKNOWN".equals(sapiVersion)){
             // an unknown version is treated as supported
             return true;
         }
         return Version.fromString(sapiVersion)
                 .compareTo(Version.fromString(MONTAGE_AS_USER_FEATURE_SERVER_SAPI_MIN_VERSION)) >= 0;
        
    }

    /**
     * Package-private and returns this for chaining; it only takes effect if called before
     * isMontageFeatureSupported first needs the repository.
     */
    MontagesFeatureCompat withUserFeatureRepository(IUserFeatureRepository userFeatureRepository){
        this.userFeatureRepository = userFeatureRepository;
        return this;
    }
}
